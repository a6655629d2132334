/*
 * Holds two String values with accessors.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class PushCouponResp  implements Serializable {
	private static final long serialVersionUID = 4746226587905216448L;
	private String CouponID;
    private String Nums;
    public String getCouponID() {
        return CouponID;
    }
    public void setCouponID(String couponID) {
        // The parameter differs from the field only in case, so the bare name refers to the field
        // and no this qualifier is needed.
        CouponID = couponID;
    }
    public String getNums() {
        return Nums;
    }
    public void setNums(String nums) {
        Nums = nums;
    }
    
}
