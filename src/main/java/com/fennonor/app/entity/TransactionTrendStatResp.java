package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One day of the transaction trend from billstat/trsstat: the day (seconds), the payments and
 * recharges taken that day, and the number of transactions.
 */
public class TransactionTrendStatResp implements Serializable {
	private static final long serialVersionUID = 4527362623351287637L;
	/**
	 * day is Unix seconds as text. DateUtils.phpDateToStrings formats it and gives "" when it is
	 * not a number.
	 */
	private String day;
	/**
	 * All four values are text; parse payment, deposit and count before summing or plotting them.
	 */
	private String payment;
	private String deposit;
	private String count;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
