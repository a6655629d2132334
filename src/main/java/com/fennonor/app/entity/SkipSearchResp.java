package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Search state cached by SharePreferenceHelper. Nothing in the app reads its contents.
 */
public class SkipSearchResp implements Serializable {
	/**
	 * Kept fixed so cached instances still load; there are no fields to keep in step.
	 */
	private static final long serialVersionUID = 780522498682959901L;
}
