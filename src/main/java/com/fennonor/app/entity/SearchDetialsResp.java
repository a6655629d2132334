package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A saved advanced member query from memberquery/getquery.
 */
public class SearchDetialsResp implements Serializable {
	private static final long serialVersionUID = -1126295094315741744L;
	private String id;
	private String title;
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
