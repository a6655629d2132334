package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A member's details from cardmember/getmemberinfo (MemberType 1). Nothing in the app reads its
 * contents.
 */
public class MemberDetailResp implements Serializable {
	/**
	 * With no fields, parsing a reply into this class keeps none of its data.
	 */
	private static final long serialVersionUID = 4127657206446400914L;
}
