/*
 * Wraps four token-authenticated POST calls to the tips endpoints: fetching the tip counters,
 * clearing one counter by key, and listing newly joined and exited members. Each method appends
 * the token from TokenHelper to the URL and posts through the inherited client. Its
 * JsonHttpResponseHandler reads "result" and "reason", treats a result of "0" (case-insensitive)
 * as success, and parses the payload with the inherited gson. Each outcome, including an HTTP
 * failure, passes the same guard: the listener is called only when the inherited isInterrupt flag
 * is clear and a listener was given; otherwise the flag is cleared, so a set flag swallows one
 * callback.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.entity.TipsResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsService extends BaseService {

    /**
     * Hands the context to BaseService; the methods below use the inherited context for the token
     * lookup and for localized error strings.
     */
    public TipsService(Context context){
        super( context );
    }
	
	/**
	 * 获取服务器提醒
	 * @param listener
	 */
	public void getTipsCount(final GetOneRecordListener<TipsResp> listener){
		// The form body is empty; only the token suffix on the URL goes with this request.
		RequestParams params = new RequestParams();
		String GetParamString = "";
		try{
			// If the token lookup throws, the exception is ignored and GetParamString stays empty,
			// so the request goes to the bare endpoint URL.
			GetParamString = TokenHelper.FetchToken(context);
		} catch(Exception e) {}
		// Because the token is a pure suffix, cutting its length off the end recovers the
		// endpoint: a 60-character URL with a 20-character token logs the first 40 characters.
		String requestUrl = "https://api.business-host.example/v1/business/tips/gettips" + GetParamString;
		// log the URL without the token part
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - GetParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try{
					// org.json's get throws JSONException for a missing key, so a reply without
					// "reason" lands in the parse-error branch even when result is 0.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Only a result of "0" counts as success; any other code passes the server's
					// reason text to onFailed.
					if(result.equalsIgnoreCase("0")){
						JSONObject json = response.getJSONObject("tips");
						// The anonymous TypeToken subclass captures the target type for gson, and
						// the "tips" object is handed over in its string form.
						Type type = new TypeToken<TipsResp>(){}.getType();
						TipsResp tipsResp = gson.fromJson(json.toString(),type);
						// A null parse result is reported as a failure with the server's reason
						// instead of being passed to the listener.
						if (tipsResp != null) {
							// Guard repeated in every callback: a set isInterrupt suppresses this
							// delivery and is reset, so the next response is delivered normally;
							// the reset also runs, with no effect, when only the listener is null.
							if(!isInterrupt && listener != null){
								listener.onFinish(tipsResp);
							}else{
								isInterrupt = false;
							}
						}else{
							if(!isInterrupt && listener != null){
								listener.onFailed(reason);
							}else{
								isInterrupt = false;
							}
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				}catch(Exception ee){
					// Any exception in the try, whether a missing key, a wrong JSON type or a gson
					// error, is reported with a fixed parse-error message rather than the server's
					// reason.
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Transport failures ignore error and content and report the localized
				// network-failure string.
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
	 * 清除服务器提醒
	 * @param tipsKey
	 * @param listener
	 */
	public void clearTipsCount(String tipsKey, final PostRecordResponseListener listener){
		RequestParams params = new RequestParams();
		// The key naming which counter to clear is sent as the form field tipskey.
		params.put("tipskey", tipsKey);
		String GetParamString = "";
		try {
			GetParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.business-host.example/v1/business/tips/removetips" + GetParamString;
		// log the URL without the token part
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - GetParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Success reports a localized confirmation string to the listener, not the
					// server's reason.
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(
									R.string.eliminate_successful));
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
	 * 获取更新新成员列表
	 * @param listener
	 */
	public void getNewMemberList(final GetListListener<SyncMember> listener) {
		RequestParams params = new RequestParams();
		String GetParamString = "";
		try {
			GetParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.business-host.example/v1/business/tips/getnewmemberlist" + GetParamString;
		// log the URL without the token part
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - GetParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// getJSONArray throws if "list" is absent or not an array, which routes
						// the reply to the parse-error branch.
						JSONArray json = response.getJSONArray("list");
						Type type = new TypeToken<List<SyncMember>>() {
						}.getType();
						List<SyncMember> syncBookList = gson.fromJson(
								json.toString(), type);
						if (syncBookList != null) {
							if (!isInterrupt && listener != null) {
								// The two extra onFinish arguments are always passed as empty
								// strings.
								listener.onFinish(syncBookList, "", "");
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
	 * 获取删除成员列表
	 * @param listener
	 */
	public void getExitMemberList(final GetListListener<SyncMember> listener) {
		// Same flow as getNewMemberList, differing only in the endpoint; the reply must likewise
		// carry a "list" array of SyncMember objects.
		RequestParams params = new RequestParams();
		String GetParamString = "";
		try {
			GetParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.business-host.example/v1/business/tips/getexitmemberlist" + GetParamString;
		// log the URL without the token part
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - GetParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONArray json = response.getJSONArray("list");
						Type type = new TypeToken<List<SyncMember>>() {
						}.getType();
						List<SyncMember> syncBookList = gson.fromJson(
								json.toString(), type);
						if (syncBookList != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(syncBookList, "", "");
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
