/*
 * Holds four String figures with plain accessors and does no arithmetic on them.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class HomeTodayTransactionResp  implements Serializable {
	private static final long serialVersionUID = -1118449152124677075L;
	private String member_cash;
	private String guest_cash;
	private String member_balance;
    /**
     * all is stored on its own and is never computed from member_cash, guest_cash or
     * member_balance. A caller that sets those must also set all itself.
     */
    private String  all;


	public String getMember_cash() {
		return member_cash;
	}

	public void setMember_cash(String member_cash) {
		this.member_cash = member_cash;
	}

	public String getGuest_cash() {
		return guest_cash;
	}

	public void setGuest_cash(String guest_cash) {
		this.guest_cash = guest_cash;
	}

	public String getMember_balance() {
		return member_balance;
	}

	public void setMember_balance(String member_balance) {
		this.member_balance = member_balance;
	}

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }




	
}
