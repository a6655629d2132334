package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A card-only member's details from cardmember/getmemberinfo (MemberType 2). Nothing in the app
 * reads its contents.
 */
public class MemberTempDetailResp implements Serializable {
	/**
	 * With no fields, parsing a reply into this class keeps none of its data.
	 */
	private static final long serialVersionUID = -4440498717884049893L;
}
