/*
 * Loads transaction trend statistics for a range and date span from the trsstat endpoint and hands
 * the parsed list to a GetPageListener. Range, StartDate and EndDate are posted as form fields,
 * with the token appended to the URL. A result of "0" parses the "stat" array with gson. Every
 * callback passes the inherited isInterrupt guard, which swallows one delivery and clears the
 * flag.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.TransactionTrendStatResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetPageListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendStatementService extends BaseService {

    public TrendStatementService(Context context){
        super( context );
    }
	
	public void getTransactionTrendStateList(String Range, String StartDate, 
			String EndDate, final GetPageListener<TransactionTrendStatResp> listener) {
		RequestParams params = new RequestParams();
		params.put("Range", Range);
		params.put("StartDate", StartDate);
		params.put("EndDate", EndDate);
		String GetParamString = "";
		// A throwing token lookup is ignored, leaving an empty suffix and the bare endpoint URL.
		try {
			GetParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.business-host.example/v1/business/billstat/trsstat" + GetParamString;
		// log the URL without the token part
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - GetParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
						try {
							String result = response.get("result").toString();
							// reason is read before the result check, so a reply missing it fails
							// with the parse-error message even on success.
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								JSONArray json = response.getJSONArray("stat");
								Type type = new TypeToken<List<TransactionTrendStatResp>>() {
								}.getType();
								List<TransactionTrendStatResp> transactionTrendStatResps = gson
										.fromJson(json.toString(), type);
								// A null parse result is reported through onFailed with the
								// server's reason.
								if (transactionTrendStatResps != null) {
									if (!isInterrupt && listener != null) {
										listener.onFinish(transactionTrendStatResps);
									} else {
										isInterrupt = false;
									}
								} else {
									if (!isInterrupt && listener != null) {
										listener.onFailed(reason);
									} else {
										isInterrupt = false;
									}
								}
							} else {
								if (!isInterrupt && listener != null) {
									listener.onFailed(reason);
								} else {
									isInterrupt = false;
								}
							}
						} catch (Exception ee) {
							if (!isInterrupt && listener != null) {
								listener.onFailed("JSON 解析错误");
							} else {
								isInterrupt = false;
							}
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Network-level failures report the localized connection-failure string.
						if (!isInterrupt && listener != null) {
							listener.onFailed(context.getResources().getString(
									R.string.network_connection_isfailed));
						} else {
							isInterrupt = false;
						}
					}
				});
	}
	
}
