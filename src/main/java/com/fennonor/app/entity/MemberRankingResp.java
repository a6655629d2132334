/*
 * Bundles two ranking lists in one serializable holder.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

public class MemberRankingResp implements Serializable {
	private static final long serialVersionUID = -2432494356911597218L;
	private List<ConsumptionRankResp> consumptionRankResp;
    private List<RechargeRankingResp> rechargeRankingResp;
    /**
     * The getter returns the stored list itself, not a copy, so changes made through it show in
     * this object. Serialization also needs the list implementation and its elements to be
     * serializable.
     */
    public List<ConsumptionRankResp> getConsumptionRankResp() {
		return consumptionRankResp;
	}
	public void setConsumptionRankResp(
			List<ConsumptionRankResp> consumptionRankResp) {
		this.consumptionRankResp = consumptionRankResp;
	}
	public List<RechargeRankingResp> getRechargeRankingResp() {
		return rechargeRankingResp;
	}
	public void setRechargeRankingResp(
			List<RechargeRankingResp> rechargeRankingResp) {
		this.rechargeRankingResp = rechargeRankingResp;
	}

    
}
