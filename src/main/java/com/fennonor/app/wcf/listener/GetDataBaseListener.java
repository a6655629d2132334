/*
 * Async callback giving a list of group names and a String-keyed map of CardMemberResp lists, or
 * an error message.
 */
package com.fennonor.app.wcf.listener;

import com.fennonor.app.entity.CardMemberResp;

import java.util.List;
import java.util.Map;

public interface GetDataBaseListener<T> {
	void onFinish(final List<String> groupname, final Map<String,List<CardMemberResp>> children);

	void onFailed(String Message);

}
