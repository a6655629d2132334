/*
 * Holds one sent message's id, text, image URL and creation time as plain strings.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One sent message.
 */
public class MessageListResp implements Serializable {
	private static final long serialVersionUID = 173512716192120406L;
	private String mid;
	private String content;
	/**
	 * The URL stays null until setImageurl is called, so code that loads the image should check it
	 * for null or empty first.
	 */
	private String imageurl;
	private String creationtime;

	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
}
