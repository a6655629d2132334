/*
 * Fetches one page of transaction records with their aggregate totals from the bill-statistics
 * trslist endpoint. getTrslist posts the filter and paging fields as form parameters, with the
 * token on the URL. It then merges the "Trans" array, the "Aggregate" object and the returned
 * LastID, LastDateTime and SendEmail strings into one TransactionAccountResp for the listener.
 * Callbacks follow the inherited isInterrupt guard: a set flag swallows one callback and is
 * cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.TransAggregateResp;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.entity.TransactionAccountResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionAmountService extends BaseService {

    public TransactionAmountService(Context context){
        super( context );
    }
	
	/**
	 * All filter values are sent as the given strings; isSearch is unboxed, so passing null throws
	 * NullPointerException before any request is built.
	 */
	public void getTrslist(Map<String, List<String>> SKey, Boolean isSearch, String Target, String MainType, 
			String BeginDate, String EndDate, String LastID, String LastDateTime, String Limit, 
			String SendEmail, final GetOneRecordListener<TransactionAccountResp> listener) {
		RequestParams params = new RequestParams();
		// In search mode the SKey map is serialized to JSON and sent under "SKey"; otherwise an
		// empty "Keyword" field is sent instead, so the two modes use different field names.
		if(isSearch) {
			String keyWord = gson.toJson(SKey);
			params.put("SKey", keyWord);
			Log.i("TransactionAmoutFragmentURL", "isSearch = " + isSearch + " Keyword = " + keyWord);
		} else {
			params.put("Keyword", "");
		}
		params.put("Target", Target);
		params.put("MainType", MainType);
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		// LastID and LastDateTime go out as paging inputs, and the response's own LastID and
		// LastDateTime are copied into the result below.
		params.put("LastID", LastID);
		params.put("LastDateTime", LastDateTime);
		params.put("Limit", Limit);
		params.put("SendEmail", SendEmail);
		String GetParamString = "";
		try {
			GetParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.business-host.example/v1/business/billstat/trslist" + GetParamString;
		// log the URL without the token part
		Log.i("TransactionAmoutFragmentURL", requestUrl.substring(0, requestUrl.length() - GetParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("Transaction", response.toString());
						try {
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							// Trans, Aggregate, LastID, LastDateTime and SendEmail are all
							// required here: getJSONArray, getJSONObject and getString throw on a
							// missing key, which sends the whole reply to the parse-error branch
							// with nothing delivered.
							if (result.equalsIgnoreCase("0")) {
								JSONArray jsonTrans = response.getJSONArray("Trans");
								Type transtype = new TypeToken<List<TransResp>>() {}.getType();
								List<TransResp> transResps = gson.
										fromJson(jsonTrans.toString(), transtype);
								JSONObject jsonAggregate = response.getJSONObject("Aggregate");
								Type aggregatetype = new TypeToken<TransAggregateResp>(){}.getType();
								TransAggregateResp transAggregateResp = gson.fromJson(jsonAggregate.toString(), aggregatetype);
								String LastID = response.getString("LastID");
								String LastDateTime = response.getString("LastDateTime");
								String SendEmail = response.getString("SendEmail");
								TransactionAccountResp transactionAccountResp = new TransactionAccountResp();
								transactionAccountResp.setAggregate(transAggregateResp);
								transactionAccountResp.setTrans(transResps);
								transactionAccountResp.setSendEmail(SendEmail);
								transactionAccountResp.setLastDateTime(LastDateTime);
								transactionAccountResp.setLastID(LastID);
								if (!isInterrupt && listener != null) {
									listener.onFinish(transactionAccountResp);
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
						} catch (Exception e) {
							e.printStackTrace();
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
						// HTTP or connection failures report the localized network-failure string.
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
