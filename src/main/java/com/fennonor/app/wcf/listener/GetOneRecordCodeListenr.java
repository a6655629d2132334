package com.fennonor.app.wcf.listener;

/**
 * Single-record callback whose failure path gives an error code as well as a message.
 */
public interface GetOneRecordCodeListenr<T> {
	 void onFinish(final T data);

    void onFailed(String code, String Message);
}
