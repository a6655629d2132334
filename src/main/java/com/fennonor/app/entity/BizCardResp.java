/*
 * Holds a card's id, name and front image URL as plain strings with getters and setters. Any
 * property that is never set stays null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The shop's card design from bizcard/getdetailinfo and bizcard/updateimage.
 */
public class BizCardResp implements Serializable {
	private static final long serialVersionUID = -3753966004298240910L;
	private String cardid;
	private String cardname;
	/**
	 * The URL is stored as given, with no parsing or checking here, so callers should test it for
	 * null or empty before loading it.
	 */
	private String frontimageurl;

	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}
}
