/*
 * Groups a CardMember2Resp card, an InstallCodeResp and two SMS strings, each with a getter and
 * setter.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class AddCardMemberResp implements Serializable{
	
	private static final long serialVersionUID = 7239717009849191112L;
	
	private CardMember2Resp Card;
	private String LocalSMS;
	private InstallCodeResp InstallCode;
	private String SMSContent;

	public String getSMSContent() {
		return SMSContent;
	}
	public void setSMSContent(String sMSContent) {
		// Capitalised fields differ from the parameter only in case, so this bare assignment
		// writes the field; naming the parameter exactly like the field would make it assign to
		// itself.
		SMSContent = sMSContent;
	}
	public CardMember2Resp getCard() {
		return Card;
	}
	public void setCard(CardMember2Resp card) {
		Card = card;
	}
	public String getLocalSMS() {
		return LocalSMS;
	}
	public void setLocalSMS(String localSMS) {
		LocalSMS = localSMS;
	}
	public InstallCodeResp getInstallCode() {
		return InstallCode;
	}
	public void setInstallCode(InstallCodeResp installCode) {
		InstallCode = installCode;
	}
	
}
