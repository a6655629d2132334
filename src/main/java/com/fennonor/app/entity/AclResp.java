/*
 * Bundles a pay flag and two URLs as plain Strings; enablepay is text, not a boolean, so callers
 * compare its value rather than test it, and all three stay null until set.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class AclResp implements Serializable{

	
	private static final long serialVersionUID = 4664881628324310948L;
	
	private String enablepay;
	private String billurl;
	private String extendurl;
	
	public String getEnablepay() {
		return enablepay;
	}
	public void setEnablepay(String enablepay) {
		this.enablepay = enablepay;
	}
	public String getBillurl() {
		return billurl;
	}
	public void setBillurl(String billurl) {
		this.billurl = billurl;
	}
	public String getExtendurl() {
		return extendurl;
	}
	public void setExtendurl(String extendurl) {
		this.extendurl = extendurl;
	}
	

}
