/*
 * Wraps three blackboard-template endpoints (paged listing, adding and removing) as asynchronous
 * POSTs through the inherited client. Each method builds form parameters, appends the token from
 * TokenHelper to the endpoint path and posts. The response handler reads result and reason, treats
 * result "0" as success and turns everything else into an onFailed message. The inherited
 * isInterrupt flag is shared by every request: a callback that finds it set tells the listener
 * nothing and clears it, so one set flag suppresses the next outcome to arrive.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.BlackBoardTemplateResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetBlackTemplateListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackBoardTemplateService extends BaseService {
	
	public BlackBoardTemplateService(Context _context) {
		super(_context);
	}
	/**
	 * 获取黑板模板分会列表
	 */
	public void getBlackTemplateList(String last_id,String limits,
			final GetBlackTemplateListener<BlackBoardTemplateResp> listener) {
		// last_id and limits go out as form fields unchanged; nothing here parses or bounds them.
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("limits",limits);
		String tokenString = "";
		// If fetching the token throws, the exception is swallowed and the request is sent to the
		// bare endpoint path.
		try {
			tokenString = TokenHelper.FetchToken(context);
		} catch (Exception e3) {
				}
		
		// No separator is added before the token, so any '?' or '/' the server needs has to come
		// from the token string itself.
		String url = "https://api.cardapp.example/v1/business/blacktemplate/lists" + tokenString;
		// the token must not end up in the log
		Log.i("ender", url.replace(tokenString, ""));
		
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// get() throws when a key is absent, so a reply without "reason" falls into
					// the catch block and reports a parse error even when result is 0; toString()
					// makes a numeric 0 and a string "0" compare alike.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
				
					if (result.equalsIgnoreCase("0")) {

						// Items arrive under "data"; last_id is read as a string and handed to the
						// listener alongside the decoded list.
						JSONArray json = response.getJSONArray("data");
						Log.i("ender", response.toString());
						final String lastid = response.get("last_id").toString();
						
						
						// The anonymous TypeToken subclass keeps the element type
						// List<BlackBoardTemplateResp> at runtime, so Gson builds typed objects
						// rather than generic maps.
						Type listType = new TypeToken<List<BlackBoardTemplateResp>>() {
						}.getType();

						List<BlackBoardTemplateResp> beaninfo = gson.fromJson(
								json.toString(), listType);

						// An empty "data" array still decodes to an empty, non-null list, so it
						// reaches onFinish rather than onFailed.
						if (beaninfo != null) {
							if (!isInterrupt) {
								if (listener != null){
									Log.i("ender", lastid);
									listener.onFinish(beaninfo, lastid);
									}
							} else {
								// Dropping the outcome and clearing the flag limits the
								// interruption to this single callback.
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt) {
								if (listener != null)
									listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}

					} else {
						if (!isInterrupt) {
							if (listener != null)
								listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// Any exception in the try block ends here, including one thrown by the
					// listener's own onFinish, which then also receives onFailed with the parse
					// message.
					if (!isInterrupt) {
						if (listener != null)
							listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String strResult) {
				super.onFailure(e, strResult);
				// Transport failures report only the localized connection-failed string; strResult
				// is not passed on here.
				if (!isInterrupt) {
					if (listener != null)
						listener.onFailed(context.getResources().getString(
								R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	 /**
     * 增加黑板模板
     */
	public void addBlackBoardTemplate(String title,String content,final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		params.put("title", title);
		params.put("content", content);
		
		String tokenString = "";
		try {
			tokenString = TokenHelper.FetchToken(context);
		} catch (Exception e3) {
				}
		
		String url = "https://api.cardapp.example/v1/business/blacktemplate/add" + tokenString;
		// the token must not end up in the log
		Log.i("ender", url.replace(tokenString, ""));
		
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")){
						if (!isInterrupt){
							if (listener != null){
								// Success reports a fixed localized string rather than anything
								// taken from the response.
								listener.onFinish(context.getResources().getString(R.string.add_modules_success));
							}
						}else{
							isInterrupt = false;
						}
					}else{
						if (!isInterrupt){
							if (listener != null)
								listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				}catch(Exception e){
					if (!isInterrupt){
						if (listener != null)
							listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
			}
			
			@Override
			  public void onFailure(Throwable e, String strResult) { 
			   super.onFailure(e, strResult); 
			   if (!isInterrupt){		   
				   if (listener != null)
					   listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed) + strResult);
			   }else{
				   isInterrupt = false;
			   }
			  }
			
		});
	}
	
	 /**
     * 删除黑板模板 tmpid 主键
     */
	public void delBlackBoardTemplate(String tmpid,final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("tmpid", tmpid);
		
		String tokenString = "";
		try {
			tokenString = TokenHelper.FetchToken(context);
		} catch (Exception e3) {
				}
		
		String url = "https://api.cardapp.example/v1/business/blacktemplate/removetemplate" + tokenString;
		// the token must not end up in the log
		Log.i("ender", url.replace(tokenString, ""));
		
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")){
						if (!isInterrupt){
							if (listener != null){
								// Deletion success likewise reports a fixed string; the response
								// body is logged above but not forwarded.
								listener.onFinish(context.getResources().getString(R.string.delete_modules_success));
							}
						}else{
							isInterrupt = false;
						}
					}else{
						if (!isInterrupt){
							if (listener != null)
								listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				}catch(Exception e){
					if (!isInterrupt){
						if (listener != null)
							listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
			}
			
			@Override
			  public void onFailure(Throwable e, String strResult) { 
			   super.onFailure(e, strResult); 
			   if (!isInterrupt){		   
				   if (listener != null)
					   listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
			   }else{
				   isInterrupt = false;
			   }
			  }
		});
	}
}
