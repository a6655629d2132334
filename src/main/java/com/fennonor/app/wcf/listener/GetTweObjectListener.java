/*
 * Callback that delivers two independently typed values, or a failure message.
 */
package com.fennonor.app.wcf.listener;

public interface GetTweObjectListener<T,F> {
	void onFinish(final T t,final F f);

    void onFailed(String Message);

}
