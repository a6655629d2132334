/*
 * Wraps the member-query endpoints, which list saved queries and templates, run a search for
 * member card numbers, and save, load and delete a query. Each method builds RequestParams,
 * appends the string from TokenHelper.FetchToken to a fixed endpoint URL and posts it through the
 * inherited client with a JsonHttpResponseHandler. The response's result field decides the
 * outcome, with "0" meaning success. The caller's GetOneRecordListener then gets either onFinish
 * with parsed data or onFailed with a message. All handlers share the inherited isInterrupt flag:
 * while it is set, the first callback to finish is dropped and clears the flag.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.MemberadvancedSearchResp;
import com.fennonor.app.entity.SearchDetialsResp;
import com.fennonor.app.entity.SearchResp;
import com.fennonor.app.entity.SearchSaveResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so context, client, gson and isInterrupt all come from
 * BaseService and are shared by every request this instance starts.
 */
public class MemberAdvancedSearchService extends BaseService {

	public MemberAdvancedSearchService(Context context) {
		super(context);
	}
	
	//获取列表
	public void getSearchList(final GetOneRecordListener<List<MemberadvancedSearchResp>> listener){
		// No form fields are sent for this call, so the endpoint and the appended token string
		// alone identify the request.
		RequestParams params = new RequestParams();
		String getParamString = "";
 		try {
 			// If FetchToken throws, the exception is swallowed and the request still goes out with
 			// only the endpoint path, leaving the server to reject it.
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 
		
		

 		// FetchToken's result is concatenated straight onto the path, and no separator is added
 		// here.
 		String requestUrl = "https://api.cardapp.example/v1/business/memberquery/getlist" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		// The post is asynchronous, so getSearchList returns at once and the listener is called
		// later from onSuccess or onFailure.
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
					try{
						// Both result and reason are read with get, which throws when a key is
						// absent. A success response with no reason field therefore still ends in
						// the parse-error branch.
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						// The check compares the string form of result, so a numeric 0 and a
						// string "0" both count as success. Any other value, for example 1, sends
						// the server's reason to onFailed.
						if (result.equalsIgnoreCase("0")) {
							// getJSONArray throws if querylist is missing or is not an array, and
							// that case also lands in the catch block.
							JSONArray searchJson = response.getJSONArray("querylist");
							
							 // The anonymous TypeToken subclass keeps the generic element type, so
							 // Gson builds MemberadvancedSearchResp objects rather than untyped
							 // maps.
							 Type searchType = new TypeToken<List<MemberadvancedSearchResp>>(){}.getType(); 
							
							// An empty querylist array yields an empty list, which is still
							// delivered through onFinish as a success.
							List<MemberadvancedSearchResp> searchResps = gson.fromJson(searchJson.toString(), searchType);
							
							if(searchResps != null)
							{
								// This guard appears in every callback. The result is delivered
								// only when the call was not interrupted and a listener exists;
								// otherwise isInterrupt is reset so that later requests are not
								// suppressed too.
								if (!isInterrupt && listener != null)
									listener.onFinish(searchResps);
								else 
									isInterrupt= false;
							}
							else
							{
								if (!isInterrupt && listener != null)
									listener.onFailed(reason);
								else 
									isInterrupt= false;
							}
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						// Any exception thrown while reading the body reports a fixed parse-error
						// message instead of the server's reason.
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					// Transport failures report the localized network-failure string, and the
					// error body passed in is not shown to the caller.
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
	//获取列表
		public void getTemplateList(final GetOneRecordListener<List<SearchResp>> listener){
			// This follows the same flow as getSearchList, but the array is read from templatelist
			// and parsed into SearchResp objects.
			RequestParams params = new RequestParams();
			String getParamString = "";
	 		try {
	 			getParamString = TokenHelper.FetchToken(context);
	 		} catch (Exception e) {
	 		} 
			
			

	 		String requestUrl = "https://api.cardapp.example/v1/business/memberquery/gettemplates" + getParamString;
			// log without the token
			Log.i("ender", requestUrl.replace(getParamString, ""));
			client.post(
				requestUrl,
				params,
				new JsonHttpResponseHandler() {
		
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							Log.i("ender", response.toString());
						try{
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							
							if (result.equalsIgnoreCase("0")) {
								// A missing or non-array templatelist throws, and the catch block
								// reports the fixed parse-error text.
								JSONArray searchJson = response.getJSONArray("templatelist");
								
								 Type searchType = new TypeToken<List<SearchResp>>(){}.getType(); 
								
								List<SearchResp> searchResps = gson.fromJson(searchJson.toString(), searchType);
								
								if(searchResps != null)
								{
									if (!isInterrupt && listener != null)
										listener.onFinish(searchResps);
									else 
										isInterrupt= false;
								}
								else
								{
									if (!isInterrupt && listener != null)
										listener.onFailed(reason);
									else 
										isInterrupt= false;
								}
							} else {
								if (!isInterrupt && listener != null)
									listener.onFailed(reason);
								else 
									isInterrupt= false;
							}
						}catch (Exception e) {
							if (!isInterrupt && listener != null)
								listener.onFailed("JSON 解析错误");
							else 
								isInterrupt= false;
						}
					}
					
					
					@Override
					public void onFailure(Throwable e, String response) {
						super.onFailure(e, response);
						if (!isInterrupt && listener != null)
							listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
						else 
							isInterrupt= false;
					}
				});
		}

	
	/**
	 * Posts the given conditions and returns only the card numbers of the matching members, in the
	 * order the server lists them.
	 */
	public void getSearchMember(ArrayList<SearchSaveResp> querys,final GetOneRecordListener<ArrayList<String>> listener)
	{
		RequestParams params = new RequestParams();
	    // The whole list is serialized by Gson into one string field, so two conditions are sent
	    // as a single querys value holding a two-element JSON array.
	    params.put("querys", gson.toJson(querys));
		
		String getParamString = "";
		Log.e("querys", gson.toJson(querys));
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 
		
		

 		String requestUrl = "https://api.cardapp.example/v1/business/memberquery/search" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
						
						
					try{
						
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						if (result.equalsIgnoreCase("0")) {
							
							ArrayList<String> membernums = new ArrayList<String>();
							
							// The MemberList key is read case-sensitively, unlike the lowercase
							// keys used by the other endpoints.
							JSONArray membernumArray = response.getJSONArray("MemberList");
							
							for (int i=0;i<membernumArray.length();i++)
							{
								
								// Only cardnum is kept from each member object, so
								// [{"cardnum":"A1"},{"cardnum":"B2"}] becomes ["A1","B2"]. If an
								// element is not an object or lacks cardnum, the exception ends in
								// the parse-error path and no partial list is delivered.
								membernums.add(((JSONObject)membernumArray.opt(i)).getString("cardnum"));	
								
							}
							
							// Like the other paths, success is dropped and the flag cleared when
							// the call was interrupted.
							if (!isInterrupt && listener != null)
								listener.onFinish(membernums);
							else 
								isInterrupt= false;
							
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						// This is the only branch that prints the stack trace along with reporting
						// the parse error.
						e.printStackTrace();
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
						
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
	//保存查询记录
	public void getTemplateSave(String id,String title,List<SearchSaveResp> querys,final GetOneRecordListener<String> listener){
		// Sends id, title and the serialized conditions. On success the listener receives the id
		// returned by the server, not the id passed in.
		RequestParams params = new RequestParams();
		params.put("id", id);
	    params.put("title", title); 
	    params.put("querys", gson.toJson(querys));
		String getParamString = "";
		Log.e("querys", gson.toJson(querys));
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 
		
		
 		
 		String requestUrl = "https://api.cardapp.example/v1/business/memberquery/save" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
					try{
						
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						if (result.equalsIgnoreCase("0")) {
							
							// getString throws if the response has no id, which turns an otherwise
							// successful save into the parse-error failure.
							String queryid = response.getString("id");
							
							// Like getSearchMember, success honours the isInterrupt and
							// null-listener checks.
							if (!isInterrupt && listener != null)
								listener.onFinish(queryid);
							else 
								isInterrupt= false;

						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
						
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
	
	//获取查询模板详情
	public void getquery(String queryid,final GetOneRecordListener<SearchDetialsResp> listener){
		// Loads one saved query by queryid. The memberquery object is parsed as a single
		// SearchDetialsResp rather than as a list.
		RequestParams params = new RequestParams();
		params.put("queryid", queryid);
		String getParamString = "";
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 
		
 		
 		String requestUrl = "https://api.cardapp.example/v1/business/memberquery/getquery" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
					try{
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						if (result.equalsIgnoreCase("0")) {
							// getJSONObject throws when memberquery is absent or is not an object,
							// so that case never reaches the null check below.
							JSONObject searchJson = response.getJSONObject("memberquery");
							
							 Type searchType = new TypeToken<SearchDetialsResp>(){}.getType(); 
							
							SearchDetialsResp searchResps = gson.fromJson(searchJson.toString(), searchType);
							
							if(searchResps != null)
							{
								if (!isInterrupt && listener != null)
									listener.onFinish(searchResps);
								else 
									isInterrupt= false;
							}
							else
							{
								if (!isInterrupt && listener != null)
									listener.onFailed(reason);
								else 
									isInterrupt= false;
							}
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						e.printStackTrace();
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
	
	//获取删除
	public void getTemplateDelete(String queryid,final GetOneRecordListener<String> listener){
		// Sends only queryid. Apart from its result and reason fields, the success response is not
		// read.
		RequestParams params = new RequestParams();
		params.put("queryid", queryid);
		String getParamString = "";
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 
		
 		
 		
 		String requestUrl = "https://api.cardapp.example/v1/business/memberquery/delete" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
					try{
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						// The caller gets the fixed success text, so onFinish carries no
						// identifier to match against a specific deletion.
						if (result.equalsIgnoreCase("0")) {
							// Success reports a fixed message instead of server data.
							if (!isInterrupt && listener != null)
								listener.onFinish("删除成功");
							else 
								isInterrupt= false;
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
		
		
}
