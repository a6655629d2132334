/*
 * Holds a set of flag-like and identifier String values. The fields have package access, so
 * classes in com.fennonor.app.entity can read and write them directly without going through the
 * accessors.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class PrivacyResp implements Serializable {
	private static final long serialVersionUID = -3634150901203838798L;
	/**
	 * The flags are strings, so callers decide which text counts as on or off. Nothing here parses
	 * them.
	 */
	String ishiddenphone;
	String isopenpsw;
	String isforceuselocalsms;
	String isallownegativebalance;
	String modifiedtime;
	String isallowemailchange;
	String id;
	String bid;
	String adminid;
	/**
	 * psw is an ordinary field. Java serialization writes it like every other field, since none is
	 * transient.
	 */
	String psw;
	String creationtime;

	public String getIshiddenphone() {
		return ishiddenphone;
	}
	public void setIshiddenphone(String ishiddenphone) {
		this.ishiddenphone = ishiddenphone;
	}
	public String getIsallownegativebalance() {
		return isallownegativebalance;
	}
	public void setIsallownegativebalance(String isallownegativebalance) {
		this.isallownegativebalance = isallownegativebalance;
	}
	public String getIsforceuselocalsms() {
		return isforceuselocalsms;
	}
	public void setIsforceuselocalsms(String isforceuselocalsms) {
		this.isforceuselocalsms = isforceuselocalsms;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsallowemailchange() {
		return isallowemailchange;
	}
	public void setIsallowemailchange(String isallowemailchange) {
		this.isallowemailchange = isallowemailchange;
	}

    public String getPsw() {
        return psw;
    }
    public void setPsw(String psw) {
        this.psw = psw;
    }
    public String getIsopenpsw() {
        return isopenpsw;
    }
    public void setIsopenpsw(String isopenpsw) {
        this.isopenpsw = isopenpsw;
    }
    public String getModifiedtime() {
        return modifiedtime;
    }
    public void setModifiedtime(String modifiedtime) {
        this.modifiedtime = modifiedtime;
    }
    public String getAdminid() {
        return adminid;
    }
    public void setAdminid(String adminid) {
        this.adminid = adminid;
    }
    public String getBid() {
        return bid;
    }
    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * getIsshowphone and setIsshowphone read and write ishiddenphone, the same field as
     * getIshiddenphone and setIshiddenphone. The value is not inverted, so setting either pair
     * changes what both pairs return.
     */
    public String getIsshowphone() {
        return ishiddenphone;
    }
    public void setIsshowphone(String isshowphone) {
        this.ishiddenphone = isshowphone;
    }
}
