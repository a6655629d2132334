/*
 * Carries one row of a consumption ranking: three int identifiers, the member name, a transaction
 * count and total as text, and a nested ConsumptionLastTransaction.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class ConsumptionRankResp implements Serializable{

	private static final long serialVersionUID = 123957352019033574L;
	
	/**
	 * The int fields start at 0, so an unset card number or id reads as 0 and cannot be told apart
	 * from a real 0, unlike the String fields, which read null.
	 */
	private int cardnum; 		//卡号
	private int cid;			//会员ID
	private int tcid;			//卡ID
	private String membername;	//会员名
	private String transactioncount;//消费次数
	private String needpay;//累计消费
	/**
	 * Null until set; callers reading its fields must check for that first.
	 */
	private ConsumptionLastTransaction lasttransaction;//最近一次消费
	
	public String getNeedpay() {
		return needpay;
	}
	public void setNeedpay(String needpay) {
		this.needpay = needpay;
	}
	public String getTransactioncount() {
		return transactioncount;
	}
	public void setTransactioncount(String transactioncount) {
		this.transactioncount = transactioncount;
	}
	public ConsumptionLastTransaction getLasttransaction() {
		return lasttransaction;
	}
	public void setLasttransaction(ConsumptionLastTransaction lasttransaction) {
		this.lasttransaction = lasttransaction;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getTcid() {
		return tcid;
	}
	public void setTcid(int tcid) {
		this.tcid = tcid;
	}
	public int getCardnum() {
		return cardnum;
	}
	public void setCardnum(int cardnum) {
		this.cardnum = cardnum;
	}
	public String getMembername() {
		return membername;
	}
	public void setMembername(String membername) {
		this.membername = membername;
	}

}
