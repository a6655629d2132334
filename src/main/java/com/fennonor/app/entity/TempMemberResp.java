package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One card-only member from the temporary member lists. Nothing in the app reads its contents.
 */
public class TempMemberResp implements Serializable {
	/**
	 * Kept fixed so serialized instances still load; there are no fields to keep in step.
	 */
	private static final long serialVersionUID = -2727583772294720496L;
}
