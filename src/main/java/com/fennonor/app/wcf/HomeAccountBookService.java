/*
 * Fetches billing summary totals, either for a given day or for today, and delivers each as a
 * single AccountBookResp. Both methods post to a token-suffixed endpoint through the inherited
 * client and parse the response's summary object with the inherited Gson instance. They report
 * success only when "result" is "0" and parsing yields an object. Failures, malformed JSON and
 * network errors go to the listener's onFailed, and a set isInterrupt flag suppresses one callback
 * and is cleared by it.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AccountBookResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class HomeAccountBookService extends BaseService {

	public HomeAccountBookService(Context _context) {
		super(_context);
	}

	/**
	 * 根据日期获取合计
	 * 
	 * @param theday 查询的日期
	 * @param listener
	 */
	public void getStat(String theday, final GetOneRecordListener<AccountBookResp> listener) {
		RequestParams params = new RequestParams();
		// theday is forwarded as given, with no format check here.
		params.put("theday", theday);
		String token = "";
		// Token fetch errors are swallowed and the request is sent regardless.
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/business/billstat/getstat" + token;
		// Only the endpoint part of the URL is logged, with the token removed.
		Log.i("acountbook", url.replace(token, ""));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject _response) {
				super.onSuccess(statusCode, _response);
				Log.i("acountbook", _response.toString());
				try {
					String result = _response.get("result").toString();
					String reason = _response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// getJSONObject throws if summary is missing or not an object, which the
						// catch below reports as a parse error.
						JSONObject feedJson = _response.getJSONObject("summary");
						Type feedtype = new TypeToken<AccountBookResp>() {
						}.getType();
						// Gson maps the summary fields onto AccountBookResp; a null result counts
						// as a failure with the server's reason.
						AccountBookResp book = gson.fromJson(
								feedJson.toString(), feedtype);
						if (book != null) {
							// A pending interrupt skips the listener and resets the flag, so
							// exactly one response is dropped per interrupt.
							if (!isInterrupt && listener != null) {
								listener.onFinish(book);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				// Network failures ignore errorResponse and send a fixed localized message.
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
	 * 获取今日合计
	 * 
	 * @param listener
	 */
	public void getTodayStat(
			final GetOneRecordListener<AccountBookResp> listener) {
		// No parameters are added, so the request carries only the token in its URL.
		RequestParams params = new RequestParams();
		String token = "";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/business/billstat/gettodaystat" + token;
		Log.i("acountbook", url.replace(token, ""));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject _response) {
				super.onSuccess(statusCode, _response);
				Log.i("acountbook", _response.toString());
				try {
					String result = _response.get("result").toString();
					String reason = _response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Parsing follows getStat exactly: summary is required and is mapped onto
						// AccountBookResp.
						JSONObject feedJson = _response.getJSONObject("summary");
						Type feedtype = new TypeToken<AccountBookResp>() {
						}.getType();
						AccountBookResp books = gson.fromJson(
								feedJson.toString(), feedtype);
						if (books != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(books);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				// The same interrupt handling as on the success path applies to transport
				// failures.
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
