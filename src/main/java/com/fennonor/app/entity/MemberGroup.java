package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One member group name, cached per shop by SharePreferenceHelper.
 */
public class MemberGroup implements Serializable {
	private static final long serialVersionUID = 2640829292639892783L;
	/**
	 * The name is the whole group, so two entries with the same name cannot be told apart.
	 */
	private String groupname;

	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
}
