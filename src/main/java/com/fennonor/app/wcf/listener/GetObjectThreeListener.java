/*
 * Success-only callback that carries three independently typed values and has no failure method.
 */
package com.fennonor.app.wcf.listener;

public interface GetObjectThreeListener<T,F,G> {
	void onFinish(final T t,final F f,final G g);
}
