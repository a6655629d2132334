package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * The install code returned when a member is added.
 */
public class InstallCodeResp implements Serializable {
	private static final long serialVersionUID = 1554189793484193827L;
	/**
	 * Kept as a string, so the code comes back exactly as sent.
	 */
	private String installcode;

	public String getInstallcode() {
		return installcode;
	}
	public void setInstallcode(String installcode) {
		this.installcode = installcode;
	}
}
