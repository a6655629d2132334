/*
 * Holds a coupon's title and end date as plain text with no parsing, so enddate keeps whatever
 * format it arrives in.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The coupon behind a scanned ticket.
 */
public class TicketCouponInfoResp implements Serializable {
	private static final long serialVersionUID = -2162464553975044502L;
	private String title;
	private String enddate;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
}
