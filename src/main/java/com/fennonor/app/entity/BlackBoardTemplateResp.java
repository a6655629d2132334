/*
 * Pairs a template id with its text through plain string getters and setters. A template that is
 * never given an id keeps a null tmpid.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One saved blackboard template.
 */
public class BlackBoardTemplateResp implements Serializable {
	private static final long serialVersionUID = 282966882468030279L;
	private String tmpid;
	private String content;

	public String getTmpid() {
		return tmpid;
	}
	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
