package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A text message for SMSHelper to send from the phone to each number in phone.
 */
public class SendSMSResp implements Serializable {
	private static final long serialVersionUID = 1007599477479068417L;
	/**
	 * A list, unlike SMSMessageResp, and the same msg goes to each number in it.
	 */
	private List<String> phone;
	private String msg;

	public List<String> getPhone() {
		return phone;
	}
	public void setPhone(List<String> phone) {
		this.phone = phone;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
