/*
 * Groups one page of transaction rows with their aggregate totals and the LastID and LastDateTime
 * values. Plain getters and setters store and return each reference unchanged.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of billstat/trslist: the rows, their totals and the cursor for the next page.
 */
public class TransactionAccountResp implements Serializable {
	private static final long serialVersionUID = 198978295638401165L;
	/**
	 * Stays null until it is set, so a caller must handle null as well as an empty list.
	 */
	private List<TransResp> trans;
	private TransAggregateResp aggregate;
	private String LastID;
	private String LastDateTime;
	private String SendEmail;

	public List<TransResp> getTrans() {
		return trans;
	}
	public void setTrans(List<TransResp> trans) {
		this.trans = trans;
	}
	public TransAggregateResp getAggregate() {
		return aggregate;
	}
	public void setAggregate(TransAggregateResp aggregate) {
		this.aggregate = aggregate;
	}
	public String getLastID() {
		return LastID;
	}
	public void setLastID(String LastID) {
		this.LastID = LastID;
	}
	public String getLastDateTime() {
		return LastDateTime;
	}
	public void setLastDateTime(String LastDateTime) {
		this.LastDateTime = LastDateTime;
	}
	public String getSendEmail() {
		return SendEmail;
	}
	public void setSendEmail(String SendEmail) {
		this.SendEmail = SendEmail;
	}
}
