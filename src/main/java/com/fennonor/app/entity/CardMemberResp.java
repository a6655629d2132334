/*
 * Holds one member card record in fifteen String fields, from ids and card number through amounts,
 * points, timestamps, tag and memo, each with a getter and setter. It carries the same fields as
 * the first fifteen of CardMember2Resp but is a separate type, so a value of one cannot stand in
 * for the other. No value is parsed or validated, and unset fields read as null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class CardMemberResp implements Serializable{
	
	/**
	 * Serialization version; keep it unchanged while serialized copies of this class must stay
	 * readable.
	 */
	private static final long serialVersionUID = -5746505308818764157L;

	private String cid;
	private String tcid;
	private String cardid;
	private String clientname;
	private String cardnum;
	private String barcodeurl;
	/**
	 * Numeric-looking fields such as discounts, amounts and points are text, so callers parse them
	 * before any calculation and handle null or malformed input themselves.
	 */
	private String discounts;
	private String amounts;
	private String expriationtime;
	private String points;
	private String creationtime;
	private String modifiedtime;
	private String tag;
	private String bid;
	private String bizmemo;
	
	/**
	 * Accessors run in a different order from the fields; bean tools match them by name only.
	 */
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
