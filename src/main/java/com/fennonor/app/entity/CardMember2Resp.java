/*
 * Holds one member card record in twenty String fields: the fifteen that CardMemberResp also has,
 * from cid through bizmemo, plus gender, birthday, mobile, realname and oldcardno. The two classes
 * share no supertype, so code that has one and needs the other must copy the fields one by one,
 * and AddCardMemberResp uses this larger form for its card. Dates, amounts, points and discounts
 * all arrive as text and are neither parsed nor checked here.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class CardMember2Resp implements Serializable{

	/**
	 * Java serialization version; changing it breaks reading of previously serialized cards.
	 */
	private static final long serialVersionUID = 5619267304711295876L;
	
	private String cid;
	private String tcid;
	private String cardid;
	private String clientname;
	private String cardnum;
	private String barcodeurl;
	private String discounts;
	private String amounts;
	/**
	 * The expriationtime spelling is kept in getExpriationtime and setExpriationtime, so renaming
	 * the field alters the bean property name as well.
	 */
	private String expriationtime;
	private String points;
	private String creationtime;
	private String modifiedtime;
	private String tag;
	private String bid;
	private String bizmemo;
	private String gender;
	/**
	 * Personal fields such as mobile and birthday are free text with no format rule enforced here.
	 */
	private String birthday;
	private String mobile;
	private String realname;
	private String oldcardno;
	
	/**
	 * The five fields added over CardMemberResp have their accessors first; declaration order has
	 * no effect on behaviour.
	 */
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
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getOldcardno() {
		return oldcardno;
	}
	public void setOldcardno(String oldcardno) {
		this.oldcardno = oldcardno;
	}
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getClientname() {
		return clientname;
	}
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getBarcodeurl() {
		return barcodeurl;
	}
	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getExpriationtime() {
		return expriationtime;
	}
	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getBizmemo() {
		return bizmemo;
	}
	public void setBizmemo(String bizmemo) {
		this.bizmemo = bizmemo;
	}
	
}
