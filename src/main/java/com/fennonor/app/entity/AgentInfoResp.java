package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The agent that serves an account, from biz/agentinfo. A reply without an agent gives an empty
 * instance whose id is null.
 */
public class AgentInfoResp implements Serializable {
	private static final long serialVersionUID = -3158070022009802095L;
	/**
	 * Test this for null to tell a reply without an agent from a real one. The other fields of
	 * such an empty instance are null too.
	 */
	private String id;
	private String loginname;
	private String email;
	private String mobile;
	private String address;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
