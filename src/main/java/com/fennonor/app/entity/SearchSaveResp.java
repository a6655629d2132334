package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One condition of an advanced member query, sent in the JSON "querys" field: the member's field
 * must have the value.
 */
public class SearchSaveResp implements Serializable {
	private static final long serialVersionUID = 1783096260651000864L;
	/**
	 * One field-value pair. Several conditions are several of these in the querys list.
	 */
	private String field;
	private String value;
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
