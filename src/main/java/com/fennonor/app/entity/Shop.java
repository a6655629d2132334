/*
 * Holds one shop's details as a serializable bean. Each private field is read and written only
 * through its own getter and setter, which store and return the value as given, with no trimming,
 * parsing or null check. String fields stay null and the three int ids stay 0 until they are set,
 * so a reader must allow for both.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The merchant's shop as the login and update replies send it; every value is a String except
 * the industry, province and city ids.
 */
public class Shop implements Serializable {
	/**
	 * Java serialization checks this value when it reads an object back. Changing it makes Shop
	 * objects serialized earlier fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 9560028511147079L;
	private String bid;
	private String name;
	private String tel;
	private String email;
	private String website;
	private String address;
	private String bizno;
	/**
	 * This is a plain int, unlike the text fields beside it, so an unset id reads as 0 and never
	 * as null.
	 */
	private int industryid;
	private int provinceid;
	private int cityid;
	private String intro;
	private String memo;
	/**
	 * Coordinates are text; callers parse them and fall back to defaults.
	 */
	private String latitude;
	private String longitude;
	private String logourl;
	private String sphour;
	/**
	 * "2" is a paid shop; CheckIfPaid parses it as an int.
	 */
	private String rank;
	/**
	 * Held as text like rank and balance, so a numeric check on it needs a parse that throws on
	 * null or non-numeric text.
	 */
	private String ischarge;
	private String balance;

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBizno() {
		return bizno;
	}
	public void setBizno(String bizno) {
		this.bizno = bizno;
	}
	public int getIndustryid() {
		return industryid;
	}
	public void setIndustryid(int industryid) {
		this.industryid = industryid;
	}
	public int getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLogourl() {
		return logourl;
	}
	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
	public String getSphour() {
		return sphour;
	}
	public void setSphour(String sphour) {
		this.sphour = sphour;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		// Stores the text as given, so a value such as " 2" keeps its space and Integer.parseInt
		// would reject it.
		this.rank = rank;
	}
	public String getIscharge() {
		return ischarge;
	}
	public void setIscharge(String ischarge) {
		this.ischarge = ischarge;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
