/*
 * Callback for a typed result list plus an ID string, or a failure message.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

public interface GetHistoryBlackBoardListener<T> {

    void onFinish(final List<T> data, String ID);

    void onFailed(String Message);

}
