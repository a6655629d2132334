/*
 * Holds a shop profile to send, with each field stored and returned unchanged by its getter and
 * setter pair. Ids are int and coordinates are double, so unlike Shop's text coordinates they are
 * never null. Unset values are 0 and 0.0 and are written as such, and a caller filling this from
 * Shop's text fields must parse them first.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Shop profile sent as the JSON "Shop" field of biz/updatev3. gson writes each field under its
 * own name, capitalised as in RegParam.
 */
public class ShopInfo implements Serializable {
	private static final long serialVersionUID = 2493619298204546732L;
	private String ShopName;
	private int IndustryID;
	private String Bizno;
	private String Tel;
	private String Email;
	private String Website;
	private int Provinceid;
	private int Cityid;
	private String Addr;
	private String Intro;
	private String Memo;
	/**
	 * Unset Lat and Lon stay 0.0, which is a real coordinate, so an empty value cannot be told
	 * apart from a point at 0,0.
	 */
	private double Lat;
	private double Lon;
	private String Sphour;

	public String getShopName() {
		return ShopName;
	}
	/**
	 * The parameter shadows the field of the same capitalised name, so this.ShopName is needed to
	 * reach the field.
	 */
	public void setShopName(String ShopName) {
		this.ShopName = ShopName;
	}
	public int getIndustryID() {
		return IndustryID;
	}
	public void setIndustryID(int IndustryID) {
		this.IndustryID = IndustryID;
	}
	public String getBizno() {
		return Bizno;
	}
	public void setBizno(String Bizno) {
		this.Bizno = Bizno;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String Tel) {
		this.Tel = Tel;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String Email) {
		this.Email = Email;
	}
	public String getWebsite() {
		return Website;
	}
	public void setWebsite(String Website) {
		this.Website = Website;
	}
	public int getProvinceid() {
		return Provinceid;
	}
	public void setProvinceid(int Provinceid) {
		this.Provinceid = Provinceid;
	}
	public int getCityid() {
		return Cityid;
	}
	public void setCityid(int Cityid) {
		this.Cityid = Cityid;
	}
	public String getAddr() {
		return Addr;
	}
	public void setAddr(String Addr) {
		this.Addr = Addr;
	}
	public String getIntro() {
		return Intro;
	}
	public void setIntro(String Intro) {
		this.Intro = Intro;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String Memo) {
		this.Memo = Memo;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double Lat) {
		this.Lat = Lat;
	}
	public double getLon() {
		return Lon;
	}
	public void setLon(double Lon) {
		this.Lon = Lon;
	}
	public String getSphour() {
		return Sphour;
	}
	public void setSphour(String Sphour) {
		this.Sphour = Sphour;
	}
}
