package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One point of the transaction trend from billstat/trsstat. Nothing in the app reads its contents.
 */
public class TransactionTrendStatResp implements Serializable {
	private static final long serialVersionUID = 4527362623351287637L;
}
