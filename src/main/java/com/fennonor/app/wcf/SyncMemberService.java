/*
 * Downloads member cards changed since a given update time. updatetime and PageSize are posted as
 * form fields along with the token query. On result "0", Gson turns the MemberList array into
 * SyncMember objects, which are handed to the listener together with the server's updatetime
 * value. A set isInterrupt flag suppresses one outcome and is then reset.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncMemberService extends BaseService {

	public SyncMemberService(Context context) {
		super(context);
	}

	/**
	 * Both arguments are strings posted as-is, so page size and time format are whatever the
	 * caller passes.
	 */
	public void syncMemberList(String updatetime, String PageSize,
			final GetListListener<SyncMember> listener) {
		RequestParams params = new RequestParams();
		params.put("updatetime", updatetime);
		params.put("PageSize", PageSize);
		String getParamString = "";
		try {
			// If FetchToken throws, the request goes to baseUrl with no token appended.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/cardmember/syncmembercard4";
		String SYNC_MEMBER_LIST_URL = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		client.post(SYNC_MEMBER_LIST_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Both MemberList and updatetime are required on success. If either is
						// missing, the call throws into the catch and reports the parse-error
						// message.
						JSONArray list = response.getJSONArray("MemberList");
						String lastupdatetime = response.get("updatetime")
								.toString();
						Type lisType = new TypeToken<List<SyncMember>>() {
						}.getType();
						// Gson turns an empty array [] into an empty list, not null, so an empty
						// page still reaches onFinish with zero members.
						List<SyncMember> memberlist = gson.fromJson(
								list.toString(), lisType);
						if (memberlist != null) {
							if (!isInterrupt) {
								if (listener != null) {
									// The second argument is the server's updatetime from this
									// response, and the third is always the empty string.
									listener.onFinish(memberlist,
											lastupdatetime, "");
								}
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt) {
								if (listener != null) {
									listener.onFailed(reason);
								}
							} else {
								isInterrupt = false;
							}
						}
					} else {

						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(reason);
							}
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception ex) {
					if (!isInterrupt) {
						if (listener != null) {
							listener.onFailed("JSON 解析错误");
						}
					} else {
						isInterrupt = false;
					}

				}

			}

			// Network failures use the localized network message; errorResponse is not forwarded.
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(
								R.string.network_connection_isfailed));
					}
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
