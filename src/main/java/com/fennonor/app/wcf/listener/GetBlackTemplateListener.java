/*
 * Async callback giving a BlackBoardTemplateResp list plus a last-ID paging value, or a failure
 * message.
 */
package com.fennonor.app.wcf.listener;

import com.fennonor.app.entity.BlackBoardTemplateResp;

import java.util.List;

public interface GetBlackTemplateListener<T> {
    void onFinish(final List<BlackBoardTemplateResp> data,final String lastID);

    void onFailed(String Message);

}
