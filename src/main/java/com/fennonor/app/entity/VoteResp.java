/*
 * Holds one vote's id, intro and creation time as text. Each is stored and returned unchanged by
 * its getter and setter, with no parsing or checks.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One vote.
 */
public class VoteResp implements Serializable {
	private static final long serialVersionUID = 1218369654292784413L;
	private String id;
	private String intro;
	private String creationtime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
}
