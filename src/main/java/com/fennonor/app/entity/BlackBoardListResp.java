/*
 * Keeps one blackboard entry's id, text and creation time as plain strings, each with a getter and
 * setter.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One published blackboard entry; creationtime is in seconds.
 */
public class BlackBoardListResp implements Serializable {
	private static final long serialVersionUID = -3203922610758666215L;
	private String historyid;
	private String content;
	/**
	 * This is a count of seconds held as text. To build a Date or Calendar from it, parse it as a
	 * long and multiply by 1000; for example, "60" becomes 60000 milliseconds.
	 */
	private String creationtime;

	public String getHistoryid() {
		return historyid;
	}
	public void setHistoryid(String historyid) {
		this.historyid = historyid;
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
