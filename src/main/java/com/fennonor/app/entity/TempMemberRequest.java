/*
 * Carries the fields of a new member, all as Strings, so a caller must convert values of other
 * types to text before setting them. Each getter and setter pair stores and returns its field
 * unchanged, and unset fields stay null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The fields of a member to add through cardmember/addmember.
 */
public class TempMemberRequest implements Serializable {
	private static final long serialVersionUID = 3882053058941010899L;
	private String memberName;
	private String mobile;
	private String gender;
	private String birthday;
	/**
	 * Stored as given; no range or format is checked here.
	 */
	private String discount;
	private String points;
	private String amount;
	private String oldCardNo;
	private String cid;
	/**
	 * This is text here, while SyncMember's tag is an int, so moving a value between them needs a
	 * conversion such as -1 to "-1".
	 */
	private String tag;

	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getOldCardNo() {
		return oldCardNo;
	}
	public void setOldCardNo(String oldCardNo) {
		this.oldCardNo = oldCardNo;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
