/*
 * Fetches a page of feedback entries and posts customer-service replies, each as an asynchronous
 * POST to a token-suffixed endpoint through the inherited client and Gson instance. Both handlers
 * treat a "result" of "0" as success. Other outcomes, malformed JSON and network errors go to the
 * listener's onFailed. Both honour the inherited isInterrupt flag, which suppresses one callback
 * and is then cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackService extends BaseService {

	public FeedbackService(Context _context) {
		super(_context);
	}

	/**
	 * 获取反馈列表
	 * 
	 * @param last_id
	 *            最后一条反馈的id
	 * @param pagesize
	 *            每页显示多少条
	 * @param listener
	 */
	public void getFeedbackList(String last_id, String pagesize,
			final GetListListener<FeedbackResp> listener) {

		// No login check is made here; last_id and pagesize are passed through as given, so the
		// caller controls paging.
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		String token = "";
		// A failed token fetch is ignored and the request goes out anyway.
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/business/feedback/getlist" + token;
		// The token is removed from the URL before logging.
		Log.i("feedback", url.replace(token, ""));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject _response) {
				super.onSuccess(statusCode, _response);
				Log.i("feedback", _response.toString());
				try {
					String result = _response.get("result").toString();
					String reason = _response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// Both list and last_id are required; if either is missing, the
						// JSONException is caught and reported as a parse error.
						JSONArray feedJson = _response.getJSONArray("list");
						String lastid = _response.get("last_id").toString();
						// The anonymous TypeToken subclass keeps the generic List<FeedbackResp>
						// type, so Gson builds typed elements instead of maps.
						Type feedtype = new TypeToken<List<FeedbackResp>>() {
						}.getType();
						List<FeedbackResp> books = gson.fromJson(
								feedJson.toString(), feedtype);
						// A null list from Gson is treated as a failure with the server's reason.
						if (books != null) {
							if (!isInterrupt) {
								if (listener != null) {
									// The response's last_id is handed back as the third argument,
									// with an empty message, so the caller can pass it back as
									// last_id for the following page.
									listener.onFinish(books, "", lastid);
								}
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
	 * 客服回复用户的反馈内容
	 * 
	 * @param fid
	 *            反馈的id
	 * @param replycontent
	 *            回复内容
	 * @param listener
	 */
	public void replyFeedback(String fid, String replycontent,
			final PostRecordResponseListener listener) {

		RequestParams params = new RequestParams();
		// The feedback id is sent under the field name id.
		params.put("id", fid);
		params.put("replycontent", replycontent);
		String token = "";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/business/feedback/updatereply" + token;
		Log.i("ender", url.replace(token, ""));
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject _response) {
				super.onSuccess(statusCode, _response);
				Log.i("ender", _response.toString());
				try {
					String result = _response.get("result").toString();
					String reason = _response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// Success reports a localized reply-success message rather than
							// anything from the response body.
							listener.onFinish(context.getResources().getString(
									R.string.reply_success));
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
				if (!isInterrupt && listener != null) {
					// Transport failures discard errorResponse and report a fixed network-failure
					// message.
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}

			}
		});
	}
}
