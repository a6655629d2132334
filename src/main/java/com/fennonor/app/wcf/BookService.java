/*
 * Wraps the appointment endpoints: two paged lists, one of current and one of historical bookings,
 * and a status update. The list calls send a cursor made of last_booktime and last_id plus a page
 * size. On result "0" they decode the "list" array with Gson and hand it to the listener together
 * with the new cursor values from the response. The update call posts the booking id, status, time
 * and content and reports a fixed success string. All callbacks share the inherited isInterrupt
 * flag: when it is set, the callback is dropped and the flag cleared instead of notifying the
 * listener.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.BookListResp;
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

public class BookService extends BaseService {
	
	public BookService(Context _context) {
		super(_context);
	}
	
	/**
	 * 请求当前预约列表
	 */
	public void getCurrentBookList(String last_booktime,String last_id,String pagesize,
			final GetListListener<BookListResp> listener) {
		// All three values are sent as strings unchanged; pagesize is not parsed or bounded here.
		RequestParams params = new RequestParams();

		params.put("last_id", last_id);
		params.put("last_booktime", last_booktime);
		params.put("pagesize", pagesize);
		String tokenString = "";
		// A failed token lookup is ignored and leaves the path without a token.
		try {
			tokenString = TokenHelper.FetchToken(context);
		} catch (Exception e3) {
		}
		
		String url = "https://api.cardapp.example/v1/business/appointment/getcurrentlist" + tokenString;
		// the token must not end up in the log
		Log.i("ender", url.replace(tokenString, ""));
		
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The full response, including any booking data, is written to the log before it
				// is parsed.
				Log.i("ender", response.toString());
				try {
					
					// A missing "result" or "reason" throws here and is reported as a JSON parse
					// error, even for an otherwise successful reply; result "0" matches whether
					// the server sent it as a number or a string.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")){
						JSONArray json = response.getJSONArray("list");
						// Both cursor fields are required: a reply with a "list" but without
						// last_id or last_booktime throws and fails as a parse error.
						final String lastid = response.get("last_id").toString();
						final String lasttime = response.get("last_booktime").toString();

						
						Type listType = new TypeToken<List<BookListResp>>() {
						}.getType();

						// "list": [] becomes an empty list that still goes to onFinish; with
						// pagesize "10" and a reply of 3 items, the listener gets those 3 plus the
						// new cursor.
						List<BookListResp> beaninfo = gson.fromJson(
								json.toString(), listType);

						if (beaninfo != null) {
							// The listener receives list, booktime, id, the same order in which
							// the method takes its cursor parameters, not the order in which they
							// are read above.
							if (!isInterrupt) {
								if (listener != null)
									listener.onFinish(beaninfo,lasttime,lastid);
							} else {
								// Clearing the flag here drops only this one response; a later
								// request notifies normally.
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
						
					}else{
						if (!isInterrupt){
							if (listener != null)
								listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				}catch(Exception e){
					// Exceptions thrown by the listener's own onFinish also land here and produce
					// an extra onFailed with the parse message.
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
			   // Connection failures give only the localized string; strResult is discarded.
			   if (!isInterrupt){		   
				   if (listener != null)
					   listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
			   }else{
				   isInterrupt = false;
			   }
			  }
			
		});
	}
	
	
	/**
	 * 请求历史预约列表
	 */
	public void getHistoryBookList(String last_booktime,String last_id,String pagesize,
			final GetListListener<BookListResp> listener) {
		// Same request shape as the current list, with only the endpoint path differing, so any
		// change to cursor handling needs making in both methods.
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("last_booktime", last_booktime);
		params.put("pagesize", pagesize);
		
		String tokenString = "";
		try {
			tokenString = TokenHelper.FetchToken(context);
		} catch (Exception e3) {
		}
		
		String url = "https://api.cardapp.example/v1/business/appointment/gethistorylist" + tokenString;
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
						// History replies use the same field names, "list", "last_id" and
						// "last_booktime", and fail the same way if any is missing.
						JSONArray json = response.getJSONArray("list");
						final String lastid = response.get("last_id").toString();
						final String lasttime = response.get("last_booktime").toString();

						
						Type listType = new TypeToken<List<BookListResp>>() {
						}.getType();

						List<BookListResp> beaninfo = gson.fromJson(
								json.toString(), listType);
						

						if (beaninfo != null) {
							if (!isInterrupt) {
								if (listener != null)
									listener.onFinish(beaninfo,lasttime,lastid);
							} else {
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
	
	 /**
     * 更新预约状态
     */
	public void updateBookStatus(String aid,String status ,String booktime,String content,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		// Nothing here checks the status value or the booktime format before posting; aid
		// identifies the appointment being updated.
		params.put("aid", aid);
		params.put("status", status);
		params.put("booktime", booktime);
		params.put("content", content);
		String tokenString = "";
		try {
			tokenString = TokenHelper.FetchToken(context);
		} catch (Exception e3) {
		}
		
		String url = "https://api.cardapp.example/v1/business/appointment/update" + tokenString; 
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
								// Success always reports the determine_reservation_success string,
								// whatever status was sent.
								listener.onFinish(context.getResources().getString(R.string.determine_reservation_success));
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
					// Parse failures and listener exceptions both end here with the same fixed
					// message.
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
			   // Connection failures report only the localized string, without strResult.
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
