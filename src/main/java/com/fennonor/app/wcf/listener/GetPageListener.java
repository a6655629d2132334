/*
 * List callback with no paging values: typed items on success, a message on failure.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

public interface GetPageListener<T> {
	void onFinish(final List<T> data);

    void onFailed(String Message);

}
