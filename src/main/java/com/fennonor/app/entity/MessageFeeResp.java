/*
 * Holds eight String values with pass-through getters and setters. No price is computed, parsed or
 * checked here.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class MessageFeeResp implements Serializable{

	 private static final long serialVersionUID = 3608192976006381193L;
	 private String online;
    /**
     * online, temp and temp_online each have a matching *_send_price field. The class stores each
     * value independently and never multiplies or combines them.
     */
    private String  temp;
    private String  temp_online;
    /**
     * send_price has no matching count field, unlike the three prefixed prices.
     */
    private String send_price;
    private String online_send_price;
    private String temp_send_price;
    private String temp_online_send_price;
    /**
     * balance is stored as text and is not reduced by any price here. A caller comparing it with a
     * price must parse both strings.
     */
    private String balance;

    public String getOnline() {
        return online;
    }
    public void setOnline(String online) {
        this.online = online;
    }
    public String getTemp() {
        return temp;
    }
    public void setTemp(String temp) {
        this.temp = temp;
    }
    public String getTemp_online() {
        return temp_online;
    }
    public void setTemp_online(String temp_online) {
        this.temp_online = temp_online;
    }
    public String getSend_price() {
        return send_price;
    }
    public void setSend_price(String send_price) {
        this.send_price = send_price;
    }
    public String getOnline_send_price() {
        return online_send_price;
    }
    public void setOnline_send_price(String online_send_price) {
        this.online_send_price = online_send_price;
    }
    public String getTemp_send_price() {
        return temp_send_price;
    }
    public void setTemp_send_price(String temp_send_price) {
        this.temp_send_price = temp_send_price;
    }
    public String getTemp_online_send_price() {
        return temp_online_send_price;
    }
    public void setTemp_online_send_price(String temp_online_send_price) {
        this.temp_online_send_price = temp_online_send_price;
    }
    public String getBalance() {
        return balance;
    }
    public void setBalance(String balance) {
        this.balance = balance;
    }
   
}
