/*
 * Groups a CardMemberResp, an SMSMessageResp and a tid string in one serializable holder.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class SMSCardMemberResp  implements Serializable{
	private static final long serialVersionUID = 6646340270480510599L;
    /**
     * Java serialization needs both nested objects to be serializable or null. The setters keep
     * the given references without copying them.
     */
    private CardMemberResp cardMemberResp;
    private SMSMessageResp smsMessageResp; 
    private String tid;
	public String getTid() {
    	return tid;
    }
	public void setTid(String tid) {
    	this.tid = tid;
    }
	public CardMemberResp getCardMemberResp() {
        return cardMemberResp;
    }
    public void setCardMemberResp(CardMemberResp cardMemberResp) {
        this.cardMemberResp = cardMemberResp;
    }
    public SMSMessageResp getSmsMessageResp() {
        return smsMessageResp;
    }
    public void setSmsMessageResp(SMSMessageResp smsMessageResp) {
        this.smsMessageResp = smsMessageResp;
    }
    
}
