package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * An image in Constant.imageList. Nothing in the app reads its contents.
 */
public class Image implements Serializable {
	/**
	 * With no fields, a serialized Image carries nothing but its class.
	 */
	private static final long serialVersionUID = 1123549645697630363L;
}
