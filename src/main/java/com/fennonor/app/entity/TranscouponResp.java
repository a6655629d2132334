/*
 * Serializable holder of five coupon-related strings, each read and written only through its own
 * getter and setter, with no checks or conversion.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class TranscouponResp implements Serializable {
	/**
	 * A fixed stream version for Java serialization; changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 5864759431796476877L;
	/**
	 * The accessors keep the underscore field names as they are, as in getT_coupon_id.
	 */
	private String t_coupon_id;
	private String biz_coupon_sn_id;
	private String sn;
	private String biz_coupon_id;
	private String title;

	public String getT_coupon_id() {
		return t_coupon_id;
	}

	public void setT_coupon_id(String t_coupon_id) {
		this.t_coupon_id = t_coupon_id;
	}

	public String getBiz_coupon_sn_id() {
		return biz_coupon_sn_id;
	}

	public void setBiz_coupon_sn_id(String biz_coupon_sn_id) {
		this.biz_coupon_sn_id = biz_coupon_sn_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getBiz_coupon_id() {
		return biz_coupon_id;
	}

	public void setBiz_coupon_id(String biz_coupon_id) {
		this.biz_coupon_id = biz_coupon_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
