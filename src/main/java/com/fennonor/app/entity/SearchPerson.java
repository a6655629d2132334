/*
 * Holds one saved name search: a local int row id, the shop id, the name and its creation time,
 * all with plain getters and setters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A member name searched for in transactions, kept per shop in the local database.
 */
public class SearchPerson implements Serializable {
	private static final long serialVersionUID = -1583585371539706952L;
	private int id;
	private String bid;
	/**
	 * The name is stored exactly as set, with no trimming or case folding here, so "Li" and "li "
	 * count as different values.
	 */
	private String name;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
}
