/*
 * Holds one ranking entry that mixes String amounts, a nested lasttransaction object and three int
 * identifiers.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class RechargeRankingResp  implements Serializable {

	private static final long serialVersionUID = 1441802569197675768L;
	private String amount;
	private String transactioncount;
	/**
	 * Serializing this object requires ConsumptionLastTransaction to be serializable unless this
	 * field is null.
	 */
	private ConsumptionLastTransaction lasttransaction;
	/**
	 * cid, tcid and cardnum are primitive ints. An unset value reads as 0 instead of null, and
	 * only values from -2147483648 to 2147483647 fit.
	 */
	private int  cid;
	private int  tcid;
	private int cardnum;
	private String membername;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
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
