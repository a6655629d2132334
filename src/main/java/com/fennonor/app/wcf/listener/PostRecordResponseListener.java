/*
 * Post callback that returns a string on success or a message on failure;
 * AccountForgetPswNextCommonActivity shows either one in a toast.
 */
package com.fennonor.app.wcf.listener;

public interface PostRecordResponseListener {
    void onFinish(String ID);

    void onFailed(String Message);

}
