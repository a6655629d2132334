/*
 * Holds one listed order's id, order number, total price, amount and creation time as plain
 * strings behind getters and setters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One order in the order list.
 */
public class OrderResp implements Serializable {
	private static final long serialVersionUID = 679928655821631525L;
	private String id;
	private String orderno;
	private String totalprice;
	private String amount;
	/**
	 * Kept as the string it was set with. Nothing here converts it to a date, so callers must pick
	 * the unit and format when they parse it.
	 */
	private String creationtime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
}
