/*
 * Fetches the business switch settings and caches them. The token-bearing URL is posted with no
 * form fields, and on result "0" the bizswitch object is written to preferences through saveSwitch
 * before the listener is told. A set isInterrupt flag suppresses one outcome and is then reset.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SwitchService extends BaseService {
	public SwitchService(Context context) {
		super(context);
	}

	public void getSwitchDetail(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/bizswitch/getswitch";
		// If FetchToken throws, the empty string is kept and the request goes to baseUrl alone.
		String BIZ_SWITCH_RUL = baseUrl + getParamString;
		Log.i("SwitchService", baseUrl);
		client.post(BIZ_SWITCH_RUL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// When bizswitch is missing, getJSONObject throws, so the listener gets
						// the parse-error message rather than the server's reason.
						JSONObject bizswitch = response
								.getJSONObject("bizswitch");
						if (bizswitch != null) {
							// Saving happens before the interrupt check, so the cache is updated
							// even for a dropped response.
							SharePreferenceHelper.saveSwitch(context, bizswitch);
							if (!isInterrupt) {
								if (listener != null) {
									// onFinish receives the server's reason text, not the switch
									// data itself.
									listener.onFinish(reason);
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

			// Any network failure is reported with the localized network-failure string.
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
