/*
 * Records a member's latest transaction as four Strings (id, time, amount and amount to pay) and
 * is nested inside ConsumptionRankResp as its lasttransaction; being Serializable lets it be
 * written along with that parent.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class ConsumptionLastTransaction implements Serializable{

	private static final long serialVersionUID = 3754378675751176204L;
	
	private String tid;	//最近消费ID
	private String creationtime;//最近消费时间
	private String amount;//最近消费金额
	private String needpay;//最近消费需支付
	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getNeedpay() {
		return needpay;
	}
	public void setNeedpay(String needpay) {
		this.needpay = needpay;
	}
	
}
