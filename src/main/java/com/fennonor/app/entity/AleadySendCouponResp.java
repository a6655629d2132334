/*
 * Summarises one sent coupon as eight Strings: the member and giver ids and names, creation time,
 * a count and a used flag, each with a getter and setter and no checks of its own.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class AleadySendCouponResp implements Serializable{

	private static final long serialVersionUID = 5349961392695459516L;
	
	private String cid; //会员cid
	private String is_not_member;//是否未入会会员
	private String origin_cid;//赠送人cid
	private String creationtime;//创建时间
	/**
	 * Although it holds a count, nums is text; parse it before arithmetic, and expect null if it
	 * was never set.
	 */
	private String nums;//消费次数
	private String user_name;//赠送人的姓名（会员姓名）	
	private String origin_user_name;//赠送人的姓名（送的那个会员姓名）
	/**
	 * Compare the flag as a string, for example used.equals("1"); a value outside the two listed
	 * codes passes through unchanged.
	 */
	private String used;//1：已使用，2：未使用过。
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getIs_not_member() {
		return is_not_member;
	}
	public void setIs_not_member(String is_not_member) {
		this.is_not_member = is_not_member;
	}
	public String getOrigin_cid() {
		return origin_cid;
	}
	public void setOrigin_cid(String origin_cid) {
		this.origin_cid = origin_cid;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getOrigin_user_name() {
		return origin_user_name;
	}
	public void setOrigin_user_name(String origin_user_name) {
		this.origin_user_name = origin_user_name;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	
}
