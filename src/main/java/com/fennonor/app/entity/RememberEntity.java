/*
 * Holds three String values, bid, admin and psw, with plain accessors. None is transient, so Java
 * serialization writes all three.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class RememberEntity  implements Serializable {
	private static final long serialVersionUID = 7681383904944878138L;
	private String bid;
	private String admin;
	private String psw;
	
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	
	
}
