package com.fennonor.app.entity;

/**
 * A points transaction row as pointstransaction/gettodaytrslist and trslistbycid send it; it has
 * the fields of PointsTransactionResp.
 */
public class HomePointsListResp extends PointsTransactionResp {
	/**
	 * Declares no fields of its own, so rows parse exactly as PointsTransactionResp does.
	 */
	private static final long serialVersionUID = 947994227783282505L;
}
