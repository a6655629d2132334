/*
 * Holds eleven int counters (b1 to b9, b12 and b13), each with a plain getter and setter. Because
 * the fields are primitive ints, a counter that is never set reads as 0, never null. The same
 * class serves both for reading the counters and for sending them back, so a field rename affects
 * both directions.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Badge counters from bizmessage/checkmsg, sent back the same way by checkmsgupdate.
 */
public class CheckMsgResp implements Serializable {
	private static final long serialVersionUID = 375154821717259692L;
	private int b1;
	private int b2;
	private int b3;
	private int b4;
	private int b5;
	private int b6;
	private int b7;
	private int b8;
	private int b9;
	private int b12;
	private int b13;

	/**
	 * Getters return the stored value as it is. No counter is clamped, so a negative value set
	 * here comes back negative.
	 */
	public int getB1() {
		return b1;
	}
	public void setB1(int b1) {
		this.b1 = b1;
	}
	public int getB2() {
		return b2;
	}
	public void setB2(int b2) {
		this.b2 = b2;
	}
	public int getB3() {
		return b3;
	}
	public void setB3(int b3) {
		this.b3 = b3;
	}
	public int getB4() {
		return b4;
	}
	public void setB4(int b4) {
		this.b4 = b4;
	}
	public int getB5() {
		return b5;
	}
	public void setB5(int b5) {
		this.b5 = b5;
	}
	public int getB6() {
		return b6;
	}
	public void setB6(int b6) {
		this.b6 = b6;
	}
	public int getB7() {
		return b7;
	}
	public void setB7(int b7) {
		this.b7 = b7;
	}
	public int getB8() {
		return b8;
	}
	public void setB8(int b8) {
		this.b8 = b8;
	}
	public int getB9() {
		return b9;
	}
	public void setB9(int b9) {
		this.b9 = b9;
	}
	public int getB12() {
		return b12;
	}
	public void setB12(int b12) {
		this.b12 = b12;
	}
	public int getB13() {
		return b13;
	}
	public void setB13(int b13) {
		this.b13 = b13;
	}
}
