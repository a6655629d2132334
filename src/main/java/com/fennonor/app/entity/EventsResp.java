/*
 * Holds one event's id, intro text, creation time and join count as plain strings behind getters
 * and setters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One event; joinmembers is a count sent as text.
 */
public class EventsResp implements Serializable {
	private static final long serialVersionUID = 4354383822698749074L;
	private String id;
	private String intro;
	private String creationtime;
	/**
	 * This count is text, not a number, so use Integer.parseInt before doing arithmetic with it. A
	 * null or non-digit value makes parseInt throw NumberFormatException.
	 */
	private String joinmembers;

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
	public String getJoinmembers() {
		return joinmembers;
	}
	public void setJoinmembers(String joinmembers) {
		this.joinmembers = joinmembers;
	}
}
