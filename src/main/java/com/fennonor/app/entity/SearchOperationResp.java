package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One condition of an advanced search template. Nothing in the app reads its contents.
 */
public class SearchOperationResp implements Serializable {
	/**
	 * With no fields, parsing a condition into this class keeps none of its data.
	 */
	private static final long serialVersionUID = -2173722420791594395L;
}
