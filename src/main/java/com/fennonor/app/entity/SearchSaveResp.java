package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One condition of an advanced member query, sent in the JSON "querys" field.
 */
public class SearchSaveResp implements Serializable {
	private static final long serialVersionUID = 1783096260651000864L;
	private String gender;
	private String tag;
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
