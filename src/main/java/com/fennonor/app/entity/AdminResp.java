/*
 * Carries five admin account strings (login name, real name, email, mobile and identity number)
 * through plain getters and setters that store whatever they are given, including null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Admin account details sent as the JSON "admin" field of bizadmin/updatev3.
 */
public class AdminResp implements Serializable {
	/**
	 * This value stays fixed so that Java serialization can still read an instance after the class
	 * is recompiled. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1618416116150925395L;
	private String AdminName;
	private String RealName;
	private String Email;
	private String Mobile;
	private String IdentityNo;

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
	public String getEmail() {
		return Email;
	}
	public void setEmail(String Email) {
		this.Email = Email;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}
	public String getIdentityNo() {
		return IdentityNo;
	}
	public void setIdentityNo(String IdentityNo) {
		this.IdentityNo = IdentityNo;
	}
}
