/*
 * Holds an order line's title, price and amount as strings. Nothing here parses or combines them,
 * so any sum is left to the caller, which must parse the text first.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One line of an order.
 */
public class OrderDetaillistResp implements Serializable {
	private static final long serialVersionUID = -3456528558129561070L;
	private String title;
	private String price;
	private String amount;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
