package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Tip counters from tips/gettips. Nothing in the app reads its contents.
 */
public class TipsResp implements Serializable {
	/**
	 * Kept fixed so cached instances still load; there are no fields to keep in step.
	 */
	private static final long serialVersionUID = 1871362373918949903L;
}
