/*
 * Fetches and updates rate settings on a remote membership API, and caches each returned rate
 * locally before reporting it. Each of the three methods posts to its own endpoint with the
 * TokenHelper token string appended to the path. They all parse the same reply shape: "result"
 * must be "0", and the "Rate" object is converted to RateDetailsResp with the inherited gson. The
 * copy is saved through SharePreferenceHelper.saveRate even when the inherited isInterrupt flag
 * suppresses the listener call, in which case the flag is only cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.RateDetailsResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 利率接口访问类
 * 
 */
public class RateService extends BaseService {
	public RateService(Context context) {
		super(context);
	}

	/**
	 * 获取利率细节
	 * 
	 * @param listener
	 */
	public void getRateDetails(
			final GetOneRecordListener<RateDetailsResp> listener) {
		// No form fields are added; the request carries only the token string appended to the URL.
		RequestParams params = new RequestParams();

		String getParamString = "";

		try {
			// If FetchToken throws, the URL stays the bare path with nothing appended.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestPath = "https://api.membercard.example/v1/business/rate/detail";
		String requestUrl = requestPath + getParamString;
		
		// 日志中不输出令牌
		Log.i("RateService",requestPath);
		
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());

				try {
					// A missing "result" or "reason" key throws JSONException and is reported by
					// the catch below as a parse error.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					
					if (result
							.equalsIgnoreCase("0")) {
						// A success reply without a "Rate" object also throws here and becomes a
						// parse error, so nothing is cached.
						JSONObject msgJson = response.getJSONObject("Rate");
						Type msgType = new TypeToken<RateDetailsResp>() {
						}.getType();
						RateDetailsResp msgs = gson.fromJson(msgJson.toString(),
								msgType);
						
						// Caching happens before the interrupt check, so an interrupted request
						// still writes the rate through saveRate.
						if (msgs != null) {
							// 保存利率到本地
							SharePreferenceHelper.saveRate(context,msgs);
							
							if (!isInterrupt && listener != null) {
								// 请求返回成功
								listener.onFinish(msgs);
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener != null) {
								// 请求返回错误
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener != null) {
							// 请求返回错误
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}

				} catch (Exception e) {
					// Exceptions from saveRate or from listener.onFinish also land here, so a
					// success reply can still end in onFailed.
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * 设置会员积分的利率
	 * 
	 * @param Rate
	 * @param listener
	 */
	public void updateRate(String Rate, final GetOneRecordListener<RateDetailsResp> listener) {
		RequestParams params = new RequestParams();
		// The rate is sent to the server as the caller's text, with no parsing or range check
		// here.
		params.put("Rate", Rate);

		Log.e(Rate, "Rate = " + Rate);

		String getParamString = "";

		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestPath = "https://api.membercard.example/v1/business/rate/updaterate";
		String requestUrl = requestPath + getParamString;
		
		// 日志中不输出令牌
		Log.i("RateService",requestPath);
		
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					
					if (result
							.equalsIgnoreCase("0")) {
						// What gets cached and handed to the listener is the Rate object returned
						// by the server, not the value that was sent.
						JSONObject msgJson = response.getJSONObject("Rate");
						Type msgType = new TypeToken<RateDetailsResp>() {
						}.getType();
						RateDetailsResp msgs = gson.fromJson(msgJson.toString(),
								msgType);
						
						// As in getRateDetails, the local save runs even when the listener call is
						// suppressed by isInterrupt.
						if (msgs != null) {
							// 保存利率到本地
							SharePreferenceHelper.saveRate(context,msgs);
							
							if (!isInterrupt && listener != null) {
								// 请求返回成功
								listener.onFinish(msgs);
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener != null) {
								// 请求返回错误
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener != null) {
							// 请求返回错误
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}

				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * 设置积分换算
	 * 
	 * @param Rate
	 * @param listener
	 */
	public void updatePointRate(String Rate, final GetOneRecordListener<RateDetailsResp> listener) {
		RequestParams params = new RequestParams();
		// Same request shape as updateRate; only the endpoint path differs, and the reply goes to
		// the same saveRate call.
		params.put("Rate", Rate);

		Log.e(Rate, "Rate = " + Rate);

		String getParamString = "";

		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestPath = "https://api.membercard.example/v1/business/rate/updatepointrate";
		String requestUrl = requestPath + getParamString;
		
		// 日志中不输出令牌
		Log.i("RateService",requestPath);
		
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					
					if (result
							.equalsIgnoreCase("0")) {
						// A success reply without a "Rate" object throws here, skips the local
						// save and is reported as a parse error.
						JSONObject msgJson = response.getJSONObject("Rate");
						Type msgType = new TypeToken<RateDetailsResp>() {
						}.getType();
						RateDetailsResp msgs = gson.fromJson(msgJson.toString(),
								msgType);
						
						// The returned rate is saved before the interrupt check, so it is written
						// even if the listener is never called.
						if (msgs != null) {
							// 保存利率到本地
							SharePreferenceHelper.saveRate(context,msgs);
							
							if (!isInterrupt && listener != null) {
								// 请求返回成功
								listener.onFinish(msgs);
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener != null) {
								// 请求返回错误
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener != null) {
							// 请求返回错误
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}

				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				// On a network failure nothing is cached; the listener gets only the localized
				// connection-failure message.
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
