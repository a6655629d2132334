/*
 * Holds the rate mode flag and both rate values as strings, with no checks on any of them.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The shop's reward rate; is_rate "0" uses point_rate, "1" uses rate (cash back).
 */
public class RateDetailsResp implements Serializable {
	private static final long serialVersionUID = 3773498961136813796L;
	/**
	 * Read this flag first to choose which rate applies. When it is "1", getRate is used and
	 * point_rate is ignored; test it with "1".equals(getIs_rate()), which also handles null.
	 */
	private String is_rate;
	private String rate;
	private String point_rate;

	public String getIs_rate() {
		return is_rate;
	}
	public void setIs_rate(String is_rate) {
		this.is_rate = is_rate;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getPoint_rate() {
		return point_rate;
	}
	public void setPoint_rate(String point_rate) {
		this.point_rate = point_rate;
	}
}
