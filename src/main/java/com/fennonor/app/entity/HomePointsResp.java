package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Today's points totals from pointstransaction/gettodaystat: points given, points used and the
 * number of records.
 */
public class HomePointsResp implements Serializable {
	private static final long serialVersionUID = -1839147691757772019L;
	private String gain;
	/**
	 * use is the points used and count the number of records. All three totals are text and need
	 * parsing before arithmetic.
	 */
	private String use;
	private String count;

	public String getGain() {
		return gain;
	}

	public void setGain(String gain) {
		this.gain = gain;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
