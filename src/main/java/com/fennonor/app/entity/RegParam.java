/*
 * Collects sixteen String inputs with getters and setters that only store or return them. Nothing
 * is validated, trimmed or required, so any field may be null or empty.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class RegParam  implements Serializable{
	/**
	 * The version id is fixed, so adding fields keeps old serialized instances readable. Changing
	 * it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5196904044160095931L;
	/**
	 * Field names start with a capital letter while accessor names follow bean style, such as
	 * getShopName. Any code that maps by field name sees the capitalised spelling.
	 */
	private String ShopName;
    private String Tel;
    private String BizNo;
    private String Addr;
    /**
     * Lat and Lon are kept as text, so a caller needing numbers must parse them. An unset one is
     * null.
     */
    private String Lat;
    private String Lon;
    private String CityName;
    private String IndustryID;
    private String ContactPerson;
    private String Mobile;
    private String Email;
    private String IdentityNo;
    private String AdminName;
    /**
     * Psw is an ordinary field, so Java serialization writes it with the rest.
     */
    private String Psw;
    /**
     * Invite_code keeps its underscore, so its accessors are getInvite_code and setInvite_code.
     */
    private String Invite_code;
	private String Website;

    public String getWebsite() {
		return Website;
	}

	public void setWebsite(String website) {
		// Setters assign the bare field name. This works because each parameter differs from its
		// field only in the case of the first letter.
		Website = website;
	}

	public String getInvite_code() {
        return Invite_code;
    }

    public void setInvite_code(String invite_code) {
        Invite_code = invite_code;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getBizNo() {
        return BizNo;
    }

    public void setBizNo(String bizNo) {
        BizNo = bizNo;
    }

    public String getAddr() {
        return Addr;
    }

    public void setAddr(String addr) {
        Addr = addr;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getIndustryID() {
        return IndustryID;
    }

    public void setIndustryID(String industryID) {
        IndustryID = industryID;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    public void setContactPerson(String contactPerson) {
        ContactPerson = contactPerson;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getIdentityNo() {
        return IdentityNo;
    }

    public void setIdentityNo(String identityNo) {
        IdentityNo = identityNo;
    }

    public String getAdminName() {
        return AdminName;
    }

    public void setAdminName(String adminName) {
        AdminName = adminName;
    }

    public String getPsw() {
        return Psw;
    }

    public void setPsw(String psw) {
        Psw = psw;
    }
    
}
