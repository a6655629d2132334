package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Totals of one billstat/trslist query: money spent (payment) and money deposited (deposit).
 */
public class TransAggregateResp implements Serializable {
	private static final long serialVersionUID = 4233595057832429690L;
	/**
	 * These are doubles, so sums such as 0.1 + 0.2 are not exact; round before showing money.
	 */
	private double payment;
	private double deposit;

	public double getPayment() {
		return payment;
	}
	public void setPayment(double payment) {
		this.payment = payment;
	}
	public double getDeposit() {
		return deposit;
	}
	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}
}
