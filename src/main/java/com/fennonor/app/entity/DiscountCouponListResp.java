/*
 * A plain mutable holder for one coupon record, with fourteen String properties. Each getter and
 * setter reads or stores its field unchanged, with no validation, parsing or defaults. Every field
 * starts as null, and dates, counts and amounts stay as text, so any arithmetic or comparison is
 * left to the caller. Implementing Serializable lets instances be written with Java object
 * serialization.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class DiscountCouponListResp implements Serializable{
	/**
	 * The version id is fixed, so adding or removing fields keeps old serialized instances
	 * readable. Changing this value makes those instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5338615056539740933L;
	private String modifiedtime;
	private String bid;
	/**
	 * nums and use_nums are separate strings, and nothing here links them. Any relation between
	 * the two must be parsed and computed by the caller.
	 */
	private String nums;
	/**
	 * end_date, expire and start_date are independent fields. Setting one never updates or checks
	 * the others.
	 */
	private String end_date;
	private String expire;
	private String creationtime;
	private String biz_coupon_id;
	private String amount;
	private String title;
	private String use_nums;
	private String contents;
	private String start_date;
	private String isalliance;
	private String imageurl;

	public String getIsalliance() {
		return isalliance;
	}
	public void setIsalliance(String isalliance) {
		this.isalliance = isalliance;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getUse_nums() {
		return use_nums;
	}
	public void setUse_nums(String use_nums) {
		this.use_nums = use_nums;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
    public String getBiz_coupon_id() {
        return biz_coupon_id;
    }
    public void setBiz_coupon_id(String biz_coupon_id) {
        this.biz_coupon_id = biz_coupon_id;
    }
    public String getImageurl() {
        return imageurl;
    }
    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
	

}
