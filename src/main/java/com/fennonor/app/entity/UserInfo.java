/*
 * Holds a member's login name, real name and mobile as text. Each is stored and returned unchanged
 * by its getter and setter, and unset fields are null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The member who made a booking or left feedback.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -2774073375380567756L;
	private String loginname;
	private String realname;
	private String mobile;

	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
