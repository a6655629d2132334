/*
 * Holds one booking as strings plus a nested UserInfo. The getters and setters store and return
 * references unchanged, so getUserinfo returns the same object that was set.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One booking. booktime and creationtime are in seconds; status "1" is a booking not yet handled.
 */
public class BookListResp implements Serializable {
	private static final long serialVersionUID = 2933808335539437788L;
	private String aid;
	private String cid;
	/**
	 * This value is in seconds, not milliseconds, so multiply it by 1000 before passing it to
	 * Calendar.setTimeInMillis; for example, "3600" becomes 3600000.
	 */
	private String booktime;
	private String creationtime;
	private String content;
	/**
	 * The status is held as text, so test for an unhandled booking with "1".equals(status), which
	 * is false for null, rather than with ==.
	 */
	private String status;
	/**
	 * Stored by reference, so changing the UserInfo returned by getUserinfo also changes what this
	 * booking holds.
	 */
	private UserInfo userinfo;

	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getBooktime() {
		return booktime;
	}
	public void setBooktime(String booktime) {
		this.booktime = booktime;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
