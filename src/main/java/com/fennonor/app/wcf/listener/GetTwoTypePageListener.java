/*
 * Callback carrying two lists of different element types, or a failure message.
 */
package com.fennonor.app.wcf.listener;

import java.util.List;

public interface GetTwoTypePageListener<T,F> {
	void onFinish(final List<T> data1,final List<F> data2);
    void onFailed(String Message);

}
