/*
 * Describes a client device: an identifier, token, client version, a VIP flag and a client type,
 * with getters and setters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class Device implements Serializable {
	
	private static final long serialVersionUID = 4798937584135642170L;
	private String udid;
	private boolean vip = false;
	private String tokenId;
	private String clientVersion;
	/**
	 * Initialisers give vip false and clientType 2 on construction; Java deserialization does not
	 * run them, so a restored object takes its values from the stream instead.
	 */
	private int clientType = 2;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

}
