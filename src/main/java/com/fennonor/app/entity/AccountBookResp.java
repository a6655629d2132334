/*
 * Holds an account-book summary of eleven amount and total values, all kept as Strings with plain
 * getters and setters. Nothing here adds, converts or checks them, so any arithmetic on these
 * figures falls to the caller, which must parse the text first and handle null for fields never
 * set.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class AccountBookResp implements Serializable{

	/**
	 * Version stamp for Java serialization; alter it and older serialized copies no longer load.
	 */
	private static final long serialVersionUID = 2931953934211124953L;
	
	private String recharge;
	private String coupon;
	private String amount;
	private String need_pay;
	private String charge_amount;
	private String user_balance;
	private String rate_amount;
	/**
	 * The accessors keep this exact spelling, getBanlance_total and setBanlance_total, so a rename
	 * changes the property seen by bean-based tools.
	 */
	private String banlance_total;//消费卡余额合计
	private String saving_amount;//已储值
	private String coupon_amount;//已使用的优惠卷合计
	private String totalmoney;
	
	/**
	 * Accessors are declared out of field order; only their names matter to bean lookup.
	 */
	public String getCoupon_amount() {
		return coupon_amount;
	}
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}
	public String getRecharge() {
		return recharge;
	}
	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}
	public String getCoupon() {
		return coupon;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getNeed_pay() {
		return need_pay;
	}
	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}
	public String getCharge_amount() {
		return charge_amount;
	}
	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}
	public String getUser_balance() {
		return user_balance;
	}
	public void setUser_balance(String user_balance) {
		this.user_balance = user_balance;
	}
	public String getRate_amount() {
		return rate_amount;
	}
	public void setRate_amount(String rate_amount) {
		this.rate_amount = rate_amount;
	}
	public String getBanlance_total() {
		return banlance_total;
	}
	public void setBanlance_total(String banlance_total) {
		this.banlance_total = banlance_total;
	}
	public String getSaving_amount() {
		return saving_amount;
	}
	public void setSaving_amount(String saving_amount) {
		this.saving_amount = saving_amount;
	}
	
}
