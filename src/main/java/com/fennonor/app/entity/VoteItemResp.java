/*
 * Holds one user entry, with ids, login and real names, mobile and creation time all kept as text
 * and stored and returned unchanged.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One member in a vote option's or an event's user list.
 */
public class VoteItemResp implements Serializable {
	private static final long serialVersionUID = -746684973675447829L;
	private String id;
	private String cid;
	private String loginname;
	private String realname;
	private String mobile;
	/**
	 * Kept as raw text; if it holds Unix seconds, DateUtils.phpToTimeString formats it and returns
	 * "" for non-numeric text.
	 */
	private String creationtime;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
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
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
}
