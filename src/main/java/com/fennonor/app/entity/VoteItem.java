/*
 * Holds one vote option: its item_id, vote_id, title and count, all as Strings stored unchanged by
 * plain setters. count must therefore be parsed before any arithmetic or numeric sorting.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One option of a vote from vote/getinfo.
 */
public class VoteItem implements Serializable {
	private static final long serialVersionUID = -2847106020489792842L;
	private String item_id;
	private String vote_id;
	private String title;
	private String count;
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getVote_id() {
		return vote_id;
	}
	public void setVote_id(String vote_id) {
		this.vote_id = vote_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
