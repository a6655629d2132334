/*
 * Holds one branch's id, name, phone, address and visibility flag as plain strings, each returned
 * exactly as it was set.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One branch of the shop; isshow is "1" when the branch is shown to members.
 */
public class BranchResp implements Serializable {
	private static final long serialVersionUID = 2644972614318819955L;
	private String id;
	private String name;
	private String tel;
	private String addr;
	/**
	 * The flag is held as a string, so test it with "1".equals(isshow). That check returns false
	 * when the flag is null as well as for any other value.
	 */
	private String isshow;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getIsshow() {
		return isshow;
	}
	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
}
