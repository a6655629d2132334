package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * How many members joined an event and how many declined, both as text.
 */
public class EventsJoinResp implements Serializable {
	private static final long serialVersionUID = 3746355435576384116L;
	/**
	 * Counts arrive as text. Parse them before adding or comparing, since "10" sorts before "9" as
	 * a string.
	 */
	private String yes;
	private String no;

	public String getYes() {
		return yes;
	}
	public void setYes(String yes) {
		this.yes = yes;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
}
