/*
 * Describes one discount coupon in sixteen String fields: amount, counts, dates, ids, title, text,
 * image URL, and status and deletion flags, each with a getter and setter. Nothing here computes
 * from them, so derived values must be worked out by the caller after parsing the text; for
 * example, remaining coupons from nums "10" and use_nums "3" give 7, and whether today lies
 * between start_date and end_date is likewise left to the caller.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class DiscountCouponInfoResp implements Serializable{

	/**
	 * Serialization version; changing it stops older serialized coupons from loading.
	 */
	private static final long serialVersionUID = 8808834328035463852L;
	
	private String amount;//优惠充值额
	private String expire;//是否过期
	private String use_nums;//使用过的次数
	private String nums;//总券数
	private String creationtime;
	private String modifiedtime;
	private String bid;
	private String biz_coupon_id;//券ID或cid
	private String title;
	private String contents;//说明
	/**
	 * Flags like isdeleted, isalliance, expire and cstatus are strings, so test them with equals,
	 * for example "1".equals(isdeleted), which also gives false when the field is null.
	 */
	private String isdeleted ;//{0,未删除，1 已删除}
	private String end_date;
	private String start_date;
	private String isalliance;	//是否联盟卡
	private String imageurl;//券图url，
	private String cstatus;//1未使用，2已使用，3未领取
	
	/**
	 * Accessors appear in a different order from the fields, with cstatus first; only names matter
	 * to bean tools.
	 */
	public String getCstatus() {
		return cstatus;
	}
	public void setCstatus(String cstatus) {
		this.cstatus = cstatus;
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
	public String getIsdeleted() {
		return isdeleted;
	}
	/**
	 * The parameter is named isdelete but the method writes isdeleted, so the bean property stays
	 * isdeleted.
	 */
	public void setIsdeleted(String isdelete) {
		this.isdeleted = isdelete;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getIsalliance() {
		return isalliance;
	}
	public void setIsalliance(String isalliance) {
		this.isalliance = isalliance;
	}

	
}
