package com.fennonor.app.entity;

/**
 * A transaction row as gettransactionlogv3 and billstat/trslist send it: the fields of
 * HomeTransactionListResp plus the member's name and the amount to pay.
 */
public class TransResp extends HomeTransactionListResp {
	private static final long serialVersionUID = -1363543730410260165L;
	private String membername;
	/**
	 * need_pay is text; parse it before comparing amounts, since "10.0" and "10" differ as
	 * Strings.
	 */
	private String need_pay;

	public String getMembername() {
		return membername;
	}
	public void setMembername(String membername) {
		this.membername = membername;
	}
	public String getNeed_pay() {
		return need_pay;
	}
	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}
}
