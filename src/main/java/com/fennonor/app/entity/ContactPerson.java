package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A phone contact offered for import; pinyin holds the upper-case initial used for sorting.
 */
public class ContactPerson implements Serializable {
	private static final long serialVersionUID = -2542925319597304404L;
	private String membername;
	private String mobile;
	/**
	 * This holds only the upper-case initial, not a full spelling, so sorting by it groups
	 * contacts by first letter.
	 */
	private String pinyin;

	public String getMembername() {
		return membername;
	}
	public void setMembername(String membername) {
		this.membername = membername;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
