/*
 * A mutable holder for one transaction row, with fourteen String properties whose getters and
 * setters only read or store the field. Every value is null until set, and identifiers, amounts
 * and status codes stay as unparsed text. Nothing here relates one field to another.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class HomeTransactionListResp implements Serializable{

	/**
	 * The version id is fixed, so field changes keep older serialized instances readable. Changing
	 * the number breaks them with InvalidClassException.
	 */
	private static final long serialVersionUID = 5771886718690602999L;
	private String cid;
	private String bid;
	private String membercardid;
	private String creationtime;
    private String subtype;
    private String tmemo;
    private String content;
    private String amount;
    /**
     * tstatus is free text, and no set of allowed values is checked here.
     */
    private String tstatus;
    /**
     * maintype and subtype are two separate strings, and the class enforces no pairing between
     * them.
     */
    private String maintype;
    /**
     * tcid, tid and tnum are distinct fields, and none is derived from another.
     */
    private String  tcid;
    private String  tid;
	private String adminid;
    private String tnum;


	/**
	 * Accessors are declared in a different order from the fields. Each getter and setter touches
	 * only the field of the same name and has no side effects.
	 */
	public  String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public  String getTnum() {
		return tnum;
	}
	public void setTnum(String tnum) {
		this.tnum = tnum;
	}
	public String getMaintype() {
    	return maintype;
    }
	public void setMaintype(String maintype) {
    	this.maintype = maintype;
    }
	public String getAmount() {
    	return amount;
    }
	public void setAmount(String amount) {
    	this.amount = amount;
    }
    public String getCreationtime() {
        return creationtime;
    }
    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }
	public String getTstatus() {
    	return tstatus;
    }
	public void setTstatus(String tstatus) {
    	this.tstatus = tstatus;
    }
    public String getBid() {
        return bid;
    }
    public void setBid(String bid) {
        this.bid = bid;
    }
    public String getSubtype() {
        return subtype;
    }
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
    public String getCid() {
        return cid;
    }
    public void setCid(String cid) {
        this.cid = cid;
    }
    public String getTcid() {
        return tcid;
    }
    public void setTcid(String tcid) {
        this.tcid = tcid;
    }
    public String getMembercardid() {
        return membercardid;
    }
    public void setMembercardid(String membercardid) {
        this.membercardid = membercardid;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
	public String getTmemo() {
    	return tmemo;
    }
	public void setTmemo(String tmemo) {
    	this.tmemo = tmemo;
    }
	public String getAdminid() {
		return adminid;
	}
	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}
    
}
