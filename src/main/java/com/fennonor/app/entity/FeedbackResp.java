/*
 * Holds one feedback item as strings (its ids, contact, text, creation time and reply) plus the
 * sender as a nested UserInfo. Each getter returns exactly what its setter stored.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One member's feedback and the shop's reply, if any.
 */
public class FeedbackResp implements Serializable {
	private static final long serialVersionUID = -13453683083659942L;
	private String id;
	private String cid;
	private String contact;
	private String content;
	private String creationtime;
	/**
	 * The reply stays null until it is set, and no default reply text is supplied here, so test it
	 * for null or empty before displaying it.
	 */
	private String replycontent;
	/**
	 * Stored by reference, so changing the UserInfo returned by getUserinfo also changes what this
	 * object holds.
	 */
	private UserInfo userinfo;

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
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
