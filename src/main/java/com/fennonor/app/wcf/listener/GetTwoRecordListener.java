/*
 * Callback for one typed record plus a string; AccountForgetPswActivity reads that string as a
 * type code.
 */
package com.fennonor.app.wcf.listener;

public interface GetTwoRecordListener<T> {
	 void onFinish(final T data,String lastID);

    void onFailed(String Message);

}
