/*
 * Callback for a typed list with an accompanying type string, or a failure message.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

public interface GetMutilResultListener<T> {

    void onFinish(final List<T> data, String knowledgetype);

    void onFailed(String Message);
}
