/*
 * Holds the details of one already-sent coupon record: serial numbers, ids of the holder and the
 * giver, use count, timestamps and two status flags. Every value, counts and flags included, is a
 * String with a plain getter and setter, so a check such as whether use_count is above zero needs
 * the caller to parse the text and guard against null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class AleadySendCouponDetailsResp implements Serializable{

	/**
	 * Stream version for Java serialization; a new value stops older serialized records from
	 * loading.
	 */
	private static final long serialVersionUID = 8065173805505064255L;
	
	private String creationtime ;	//已收取时间
	private String use_count  ;	//消费数量（次）
	private String sn ;	//序列号
	private String biz_coupon_sn_id ;	//优惠券序列sn_id
	private String modifiedtime ;//使用时间
	private String user_coupon_id ;//会员优惠券标示
	/**
	 * Flags such as is_not_member and is_valid are text codes, so compare them with equals against
	 * the expected string rather than treating them as booleans.
	 */
	private String is_not_member ;//是否已绑定为会员
	private String cid ;
	private String origin_cid ;//赠送人的cid
	private String origin_user_name ;//赠送人的姓名
	private String is_valid ;
	
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getUse_count() {
		return use_count;
	}
	public void setUse_count(String use_count) {
		this.use_count = use_count;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getBiz_coupon_sn_id() {
		return biz_coupon_sn_id;
	}
	public void setBiz_coupon_sn_id(String biz_coupon_sn_id) {
		this.biz_coupon_sn_id = biz_coupon_sn_id;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
	public String getUser_coupon_id() {
		return user_coupon_id;
	}
	public void setUser_coupon_id(String user_coupon_id) {
		this.user_coupon_id = user_coupon_id;
	}
	public String getIs_not_member() {
		return is_not_member;
	}
	public void setIs_not_member(String is_not_member) {
		this.is_not_member = is_not_member;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getOrigin_cid() {
		return origin_cid;
	}
	public void setOrigin_cid(String origin_cid) {
		this.origin_cid = origin_cid;
	}
	public String getOrigin_user_name() {
		return origin_user_name;
	}
	public void setOrigin_user_name(String origin_user_name) {
		this.origin_user_name = origin_user_name;
	}
	public String getIs_valid() {
		return is_valid;
	}
	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}
	
}
