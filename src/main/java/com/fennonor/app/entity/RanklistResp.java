package com.fennonor.app.entity;

/**
 * A consumption ranking row that also carries the total spent (money) and whether the member has
 * any transaction.
 */
public class RanklistResp extends ConsumptionRankResp {
	private static final long serialVersionUID = 27008105126723727L;
	private String money;
	/**
	 * A primitive boolean, so a reply without this key reads as false.
	 */
	private boolean is_transaction;

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	/**
	 * The is-prefixed getter keeps the underscored name as it stands.
	 */
	public boolean isIs_transaction() {
		return is_transaction;
	}
	public void setIs_transaction(boolean is_transaction) {
		this.is_transaction = is_transaction;
	}
}
