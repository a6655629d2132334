package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A text message the phone must send itself for a reply: one phone number and the text.
 */
public class SMSMessageResp implements Serializable {
	private static final long serialVersionUID = 2635133211736199520L;
	/**
	 * A single number, unlike SendSMSResp, whose phone is a list.
	 */
	private String phone;
	private String msg;

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
