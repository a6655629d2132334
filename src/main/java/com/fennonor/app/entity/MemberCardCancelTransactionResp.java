/*
 * A mutable serializable holder with sixteen String fields, each with a getter and setter that
 * store or return the value unchanged. Some fields are declared between methods. Java resolves
 * fields regardless of where they are declared, so the layout has no effect on behaviour.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class MemberCardCancelTransactionResp implements Serializable {
	/**
	 * The version id is fixed, so field additions keep old serialized instances readable. Changing
	 * the value makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8166051614498701L;
	private String bid;
   /**
    * amounts, points and discounts are text, so any numeric use needs parsing by the caller. An
    * unset one is null, not zero.
    */
   private String amounts;
   private String points;
   private String cardname;
   /**
    * The front, back and barcode image fields are independent strings. None is checked or built
    * from another.
    */
   private String backimageurl;
   private String frontimageurl;
   private String expriationtime;
   private String discounts;
   private String barcodeurl;
   private String cardnum;
   /**
    * getTcid and setTcid appear before the tcid field they use. Declaration order does not affect
    * methods, so fields can be reordered without changing behaviour.
    */
   public String getTcid() {
    	return tcid;
    }
	public void setTcid(String tcid) {
    	this.tcid = tcid;
    }
	private String clientname;
   private String bizmemo;
   private String creationtime;
   /**
    * cid, tcid and cardid are separate identifiers, and no link between them is enforced.
    */
   private String cid;
   private String tcid;
   private String cardid;
   public String getCardid() {
    	return cardid;
    }
	public void setCardid(String cardid) {
    	this.cardid = cardid;
    }
	public String getCid() {
    	return cid;
    }
	public void setCid(String cid) {
    	this.cid = cid;
    }
	public String getClientname() {
       return clientname;
   }
   public void setClientname(String clientname) {
       this.clientname = clientname;
   }
   public String getCardnum() {
       return cardnum;
   }
   public void setCardnum(String cardnum) {
       this.cardnum = cardnum;
   }
   public String getBarcodeurl() {
       return barcodeurl;
   }
   public void setBarcodeurl(String barcodeurl) {
       this.barcodeurl = barcodeurl;
   }
   public String getDiscounts() {
       return discounts;
   }
   public void setDiscounts(String discounts) {
       this.discounts = discounts;
   }
   public String getExpriationtime() {
       return expriationtime;
   }
   public void setExpriationtime(String expriationtime) {
       this.expriationtime = expriationtime;
   }
   public String getPoints() {
       return points;
   }
   public void setPoints(String points) {
       this.points = points;
   }
   public String getCreationtime() {
       return creationtime;
   }
   public void setCreationtime(String creationtime) {
       this.creationtime = creationtime;
   }
   public String getBid() {
       return bid;
   }
   public void setBid(String bid) {
       this.bid = bid;
   }
   public String getBizmemo() {
       return bizmemo;
   }
   public void setBizmemo(String bizmemo) {
       this.bizmemo = bizmemo;
   }
   public String getCardname() {
       return cardname;
   }
   public void setCardname(String cardname) {
       this.cardname = cardname;
   }
   public String getFrontimageurl() {
       return frontimageurl;
   }
   public void setFrontimageurl(String frontimageurl) {
       this.frontimageurl = frontimageurl;
   }
   public String getBackimageurl() {
       return backimageurl;
   }
   public void setBackimageurl(String backimageurl) {
       this.backimageurl = backimageurl;
   }
   public String getAmounts() {
       return amounts;
   }
   public void setAmounts(String amounts) {
       this.amounts = amounts;
   }
   
   
}
