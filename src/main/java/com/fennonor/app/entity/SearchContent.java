/*
 * Holds one saved memo search: a local row id, the shop id, the searched text and when it was
 * saved.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A memo text searched for in transactions, kept per shop in the local database.
 */
public class SearchContent implements Serializable {
	private static final long serialVersionUID = 3337958362036600338L;
	/**
	 * This is an int row id, so a new instance reads 0 until the id is set.
	 */
	private int id;
	private String bid;
	private String content;
	private String creationtime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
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
}
