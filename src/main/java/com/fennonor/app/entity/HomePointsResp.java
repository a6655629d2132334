package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Today's points totals from pointstransaction/gettodaystat. Nothing in the app reads its contents.
 */
public class HomePointsResp implements Serializable {
	private static final long serialVersionUID = -1839147691757772019L;
}
