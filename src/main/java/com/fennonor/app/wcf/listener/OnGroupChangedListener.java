/*
 * Success-only callback that passes one typed value and has no failure method.
 */
package com.fennonor.app.wcf.listener;

public interface  OnGroupChangedListener<T> {

	void onFinish(final T data);

}
