/*
 * Paged list callback: the items, a last-ID cursor and a last-time value, or an error message.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

public interface GetListListener<T> {

    void onFinish(final List<T> data,String lastID,String LastTime);

    void onFailed(String Message);

}
