/*
 * Carries one discount-detail record as eight text fields with matching getters and setters. It
 * does no parsing or checks, so every value, ids and the creation time included, stays a String
 * and is null until set.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class AccBookDiscountDetailsResp implements Serializable{

	
	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8594272465889979234L;
	private String creationtime;
	/**
	 * Underscored field names carry through to the accessor names, so renaming one also renames
	 * its bean property.
	 */
	private String t_coupon_id;
	private String biz_coupon_id; 
	private String title;
	private String cid;
	private String tcid;
	private String uses;
	private String membername;
	
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getT_coupon_id() {
		return t_coupon_id;
	}
	public void setT_coupon_id(String t_coupon_id) {
		this.t_coupon_id = t_coupon_id;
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
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
	public String getUses() {
		return uses;
	}
	public void setUses(String uses) {
		this.uses = uses;
	}
	public String getMembername() {
		return membername;
	}
	public void setMembername(String membername) {
		this.membername = membername;
	}
}
