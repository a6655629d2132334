package com.fennonor.app.entity;

/**
 * A saved advanced member query from memberquery/getquery: the same id, title and querys as a
 * search template.
 */
public class SearchDetialsResp extends SearchResp {
	/**
	 * Declares no fields of its own, so it parses exactly as SearchResp does.
	 */
	private static final long serialVersionUID = -1126295094315741744L;
}
