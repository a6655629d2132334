/*
 * Holds a template's id, title and query text as plain strings, each returned exactly as stored.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One advanced search template from memberquery/gettemplates.
 */
public class SearchResp implements Serializable {
	private static final long serialVersionUID = -4539195297816049225L;
	private String id;
	private String title;
	/**
	 * The conditions come as one string rather than a list, and turning that string into
	 * conditions is left to the caller.
	 */
	private String querys;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getQuerys() {
		return querys;
	}
	public void setQuerys(String querys) {
		this.querys = querys;
	}
}
