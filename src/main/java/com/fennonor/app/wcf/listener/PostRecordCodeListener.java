/*
 * Post callback that returns an ID on success, or an error code and message on failure.
 */
package com.fennonor.app.wcf.listener;

public interface PostRecordCodeListener {

    void onFinish(String ID);

    void onFailed(String code, String Message);

}
