/*
 * Holds a contact's name and mobile number as two plain string properties, with getters and
 * setters that do no checks, so either value may be null or empty.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One contact sent in the JSON "MultiMember" list of cardmember/addmultimember.
 */
public class AddMultiMemberResp implements Serializable {
	private static final long serialVersionUID = 1531871525759844755L;
	private String MemberName;
	private String Mobile;

	public String getMemberName() {
		return MemberName;
	}
	public void setMemberName(String MemberName) {
		this.MemberName = MemberName;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}
}
