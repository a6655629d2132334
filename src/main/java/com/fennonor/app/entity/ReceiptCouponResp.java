/*
 * Combines six String identifiers and timestamps with two nested objects, coupon_info and sninfo,
 * in one serializable holder. Accessors store and return references as given.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class ReceiptCouponResp implements Serializable{
	private static final long serialVersionUID = -9022478209240285018L;
	private String user_coupon_id;
    /**
     * biz_coupon_id is stored separately from coupon_info, and nothing here keeps the two in
     * agreement.
     */
    private String biz_coupon_id;
    private String biz_coupon_sn_id;
    private String  bid;
    private String creationtime;
    private String modifiedtime;
    /**
     * Java serialization of this object succeeds only if the DiscountCouponInfoResp and
     * AleadySendCouponDetailsResp instances are serializable, or if these fields are null.
     */
    private DiscountCouponInfoResp coupon_info; 
    private AleadySendCouponDetailsResp sninfo;
    public String getUser_coupon_id() {
        return user_coupon_id;
    }
    public void setUser_coupon_id(String user_coupon_id) {
        this.user_coupon_id = user_coupon_id;
    }
    public String getBiz_coupon_id() {
        return biz_coupon_id;
    }
    public void setBiz_coupon_id(String biz_coupon_id) {
        this.biz_coupon_id = biz_coupon_id;
    }
    public String getBiz_coupon_sn_id() {
        return biz_coupon_sn_id;
    }
    public void setBiz_coupon_sn_id(String biz_coupon_sn_id) {
        this.biz_coupon_sn_id = biz_coupon_sn_id;
    }
    public String getBid() {
        return bid;
    }
    public void setBid(String bid) {
        this.bid = bid;
    }
    public String getCreationtime() {
        return creationtime;
    }
    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }
    public String getModifiedtime() {
        return modifiedtime;
    }
    public void setModifiedtime(String modifiedtime) {
        this.modifiedtime = modifiedtime;
    }
    public DiscountCouponInfoResp getCoupon_info() {
        return coupon_info;
    }
    public void setCoupon_info(DiscountCouponInfoResp coupon_info) {
        // Stores the reference, not a copy, so later changes to the passed object are visible
        // through this holder.
        this.coupon_info = coupon_info;
    }
    public AleadySendCouponDetailsResp getSninfo() {
        return sninfo;
    }
    public void setSninfo(AleadySendCouponDetailsResp sninfo) {
        this.sninfo = sninfo;
    }
    

}
