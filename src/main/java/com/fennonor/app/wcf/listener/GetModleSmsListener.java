/*
 * Callback that returns one result string on success or a message on failure.
 */
package com.fennonor.app.wcf.listener;

public interface GetModleSmsListener<T> {
    void onFinish(final String result);

    void onFailed(String Message);
}
