/*
 * Pairs a saved query's id with its title through plain string getters and setters, with no checks
 * on either value.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One saved advanced member query.
 */
public class MemberadvancedSearchResp implements Serializable {
	private static final long serialVersionUID = -1896717504692868913L;
	private String id;
	private String title;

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
}
