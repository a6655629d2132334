package com.fennonor.app.wcf.listener;

/**
 * Single-record callback: one typed value on success, a message on failure.
 */
public interface GetOneRecordListener<T> {
	 void onFinish(final T data);

    void onFailed(String Message);

}
