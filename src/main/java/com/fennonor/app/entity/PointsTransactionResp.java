/*
 * A mutable serializable holder for one record of thirteen String fields with pass-through
 * accessors. Every value is null until set, and nothing is parsed or validated.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class PointsTransactionResp  implements Serializable{
	/**
	 * The version id is fixed, so field changes keep old serialized data readable. Changing the
	 * number breaks it with InvalidClassException.
	 */
	private static final long serialVersionUID = -4819214287097952076L;
    private String clientpointsid;
    private String bid;
    /**
     * cptypes, status and subtype are stored as given, and no allowed values are checked.
     */
    private String cptypes;
    private String status;
    private String cid;
    private String content;
    private String subtype;
    private String membercardid;
    /**
     * points is text, so its sign or amount must be parsed by the caller. When unset it is null
     * rather than 0.
     */
    private String points;
    private String memo;
    private String creationtime;
	/**
	 * tcid and adminid, like the other identifiers, are plain strings with no format rule here.
	 */
	private String tcid;
    private String adminid;
    
    /**
     * Accessors are declared in a different order from the fields. Each pair reads and writes only
     * its own field, with no side effects.
     */
    public String getStatus() {
    	return status;
    }
	public void setStatus(String status) {
    	this.status = status;
    }
    public String getClientpointsid() {
        return clientpointsid;
    }
    public void setClientpointsid(String clientpointsid) {
        this.clientpointsid = clientpointsid;
    }
	public String getCptypes() {
    	return cptypes;
    }
	public void setCptypes(String cptypes) {
    	this.cptypes = cptypes;
    }
	public String getSubtype() {
    	return subtype;
    }
	public void setSubtype(String subtype) {
    	this.subtype = subtype;
    }
	public String getPoints() {
        return points;
    }
    public void setPoints(String points) {
        this.points = points;
    }
	public String getContent() {
    	return content;
    }
	public void setContent(String content) {
    	this.content = content;
    }
	public String getCreationtime() {
        return creationtime;
    }
    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public String getBid() {
        return bid;
    }
    public void setBid(String bid) {
        this.bid = bid;
    }
    public String getMembercardid() {
        return membercardid;
    }
    public void setMembercardid(String membercardid) {
        this.membercardid = membercardid;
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
	public String getAdminid() {
		return adminid;
	}
	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}

    
}
