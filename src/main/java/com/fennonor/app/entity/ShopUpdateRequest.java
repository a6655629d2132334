/*
 * Holds shop and admin details to send, with every field as a String, including IndustryID, Lat
 * and Lon, which ShopInfo types as numbers. Each field is set and read only through its getter and
 * setter and is stored unchanged. Any field left unset stays null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Shop and admin details sent as the JSON "Shop" field of biz/update. gson writes each field
 * under its own name, capitalised as in RegParam.
 */
public class ShopUpdateRequest implements Serializable {
	/**
	 * Java serialization compares this value on reading, so changing it makes objects serialized
	 * earlier fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1864672134989692516L;
	private String AdminName;
	private String RealName;
	private String Mobile;
	private String Email;
	private String IdentityNo;
	private String ShopName;
	private String Addr;
	private String Website;
	private String Tel;
	private String Bizno;
	private String Intro;
	/**
	 * This is text here, so a caller holding Shop's int industry id must convert it, for example
	 * 12 becomes "12".
	 */
	private String IndustryID;
	/**
	 * This is text like Shop's latitude, so it can be copied across unchanged, whereas ShopInfo's
	 * Lat is a double.
	 */
	private String Lat;
	private String Lon;

	public String getAdminName() {
		return AdminName;
	}
	public void setAdminName(String AdminName) {
		this.AdminName = AdminName;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String RealName) {
		this.RealName = RealName;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String Email) {
		this.Email = Email;
	}
	public String getIdentityNo() {
		return IdentityNo;
	}
	public void setIdentityNo(String IdentityNo) {
		this.IdentityNo = IdentityNo;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String ShopName) {
		this.ShopName = ShopName;
	}
	public String getAddr() {
		return Addr;
	}
	public void setAddr(String Addr) {
		this.Addr = Addr;
	}
	public String getWebsite() {
		return Website;
	}
	public void setWebsite(String Website) {
		this.Website = Website;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String Tel) {
		this.Tel = Tel;
	}
	public String getBizno() {
		return Bizno;
	}
	public void setBizno(String Bizno) {
		this.Bizno = Bizno;
	}
	public String getIntro() {
		return Intro;
	}
	public void setIntro(String Intro) {
		this.Intro = Intro;
	}
	public String getIndustryID() {
		return IndustryID;
	}
	public void setIndustryID(String IndustryID) {
		this.IndustryID = IndustryID;
	}
	public String getLat() {
		return Lat;
	}
	public void setLat(String Lat) {
		this.Lat = Lat;
	}
	public String getLon() {
		return Lon;
	}
	public void setLon(String Lon) {
		this.Lon = Lon;
	}
}
