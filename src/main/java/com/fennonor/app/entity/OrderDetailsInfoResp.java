/*
 * Holds one order's customer details, address, time, notes and total price as strings, with the
 * status as an int, all behind plain getters and setters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One order's details; status 1 is confirmed, 2 completed and -1 rejected.
 */
public class OrderDetailsInfoResp implements Serializable {
	private static final long serialVersionUID = 1761450857114683475L;
	private String cid;
	private String orderno;
	private String name;
	private String mobile;
	private String address;
	private String ordertime;
	private String memo;
	private String advice;
	/**
	 * The total is kept as text, so it must be parsed before any arithmetic. A null or non-numeric
	 * value makes the standard number parsers throw.
	 */
	private String totalprice;
	/**
	 * Because status is a primitive int, a status that is never set reads as 0, which matches none
	 * of the values 1, 2 and -1. Compare it with ==, not equals.
	 */
	private int status;

	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getAdvice() {
		return advice;
	}
	public void setAdvice(String advice) {
		this.advice = advice;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
