/*
 * Holds five String totals with pass-through accessors. Nothing here derives one figure from
 * another.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class HomeTransactionResp implements Serializable{

	private static final long serialVersionUID = -7279464175875531857L;
	private String amount;
    /**
     * user_total_count is set on its own and is not computed as user_count plus guest_count.
     */
    private String user_total_count;
    public String getUser_total_count() {
        return user_total_count;
    }
    public void setUser_total_count(String user_total_count) {
        this.user_total_count = user_total_count;
    }
    /**
     * user_count and guest_count are declared below these methods. Java lets methods use fields
     * declared later in the class, so this ordering has no effect.
     */
    public String getUser_count() {
        return user_count;
    }
    public void setUser_count(String user_count) {
        this.user_count = user_count;
    }
    public String getGuest_count() {
        return guest_count;
    }
    public void setGuest_count(String guest_count) {
        this.guest_count = guest_count;
    }
    private String user_count;
    private String guest_count;
    private String recharge_amount;
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public String getRecharge_amount() {
        return recharge_amount;
    }
    public void setRecharge_amount(String recharge_amount) {
        this.recharge_amount = recharge_amount;
    }
    
}
