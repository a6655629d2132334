package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The logged-in admin as the login reply sends it. SharePreferenceHelper stores it, and a
 * stored Admin is what IsLogin means by being logged in.
 */
public class Admin implements Serializable {
	/**
	 * Keep this fixed: Java serialization rejects a serialized Admin whose serialVersionUID
	 * differs from this one.
	 */
	private static final long serialVersionUID = 1184268587156345783L;
	/**
	 * Ids arrive as text, not numbers, so compare them with equals.
	 */
	private String adminid;
	private String bid;
	private String account;
	private String realname;
	private String mobile;
	private String email;
	private String identityid;
	/**
	 * "1" and "3" are the role values the screens test for.
	 */
	private String roleid;
	private String access_token;

	public String getAdminid() {
		return adminid;
	}
	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getIdentityid() {
		return identityid;
	}
	public void setIdentityid(String identityid) {
		this.identityid = identityid;
	}
	/**
	 * The role is compared as text, so test it with "1".equals(roleid), which also copes with
	 * null.
	 */
	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
