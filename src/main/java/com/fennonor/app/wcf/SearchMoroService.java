/*
 * Sends transaction search and report requests. Each of the four public methods serializes the
 * SKey map to JSON with the inherited gson and puts it, with eight other filter and paging
 * strings, into form fields. It then appends the FetchToken string to a fixed endpoint URL and
 * posts through the inherited client. The two search methods decode a list of
 * HomeTransactionListResp and pack paging cursors and totals into one comma-joined string for
 * GetMutilResultListener.onFinish. The two report methods only check the result field and send a
 * localized success text. When the inherited isInterrupt flag is set, the listener is skipped, and
 * every branch that has an else resets the flag.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.HomeTransactionListResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetMutilResultListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 产生并查询交易明细的条件
 */

public class SearchMoroService extends BaseService{

	/**
	 * Keeps the context in BaseService for the token lookup and resource strings used below.
	 */
	public SearchMoroService(Context context){
		super(context);
		
	}
	/**
	 * 交易明细
	 * @param SKey
	 * @param MainType
	 * @param SubType
	 * @param BeginDate
	 * @param EndDate
	 * @param SendEmail
	 * @param lastId
	 * @param lastDateTime
	 * @param Limit
	 * @param listener
	 */
	public void SearchMomo(Map<String, List<String>> SKey,String MainType,String SubType,
			String BeginDate,String EndDate,String SendEmail,String lastId,String lastDateTime,String Limit,
			final GetMutilResultListener<HomeTransactionListResp> listener){
		final RequestParams params =new RequestParams();  
		// SKey goes out as one JSON text; for example, a map with key a and list 1, 2 becomes the
		// field value {"a":["1","2"]}.
		String key=gson.toJson(SKey);
		Log.e("SearchMomo", key);
		params.put("SKey", key);
		// Every other argument is sent verbatim as a string, so dates, limit and the email flag
		// must already be in the server's format.
		params.put("MainType", MainType);
		params.put("SubType", SubType);
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		// LastID and LastDateTime are the paging cursor; the reply carries new values under the
		// same names, which onSuccess hands to the listener.
		params.put("LastID", lastId);
		params.put("LastDateTime", lastDateTime);
		params.put("Limit", Limit);
		params.put("SendEmail", SendEmail);
		Log.e("MainType", MainType);
		Log.e("SubType", SubType);
		Log.e("BeginDate", BeginDate);
		Log.e("EndDate", EndDate);
		Log.e("LastDateTime", lastDateTime);
		Log.e("Limit", Limit);
		Log.e("SendEmail", SendEmail);
		Log.e("lastID", lastId);
		
		String aParamsString="";
		try{
			// A failed token fetch is swallowed, and the request goes to the base URL with nothing
			// appended.
			aParamsString=TokenHelper.FetchToken(context);
		}
		catch(Exception err)
		{}
		
		String baseUrl = "https://api.cardapp.example/v1/business/transactionstat/searchmemo";
		String requestUrl = baseUrl+aParamsString;
		
		// the token is left out of the log
		Log.i("SEARCH_MORO_URL",baseUrl);
		// The post is asynchronous, so the listener is called from the handler, after this method
		// has returned.
		client.post(requestUrl, params,  new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					Log.i("ender",arg1.toString());
					String result="",reason="",LastID="",LastDateTime="";
					
					try{
					result=arg1.get("result").toString();
					reason=arg1.get("reason").toString();
					// The cursor fields are read before result is checked, so a failure reply
					// without them is reported as a parse error instead of its reason.
					LastID=arg1.get("LastID").toString();
					LastDateTime=arg1.get("LastDateTime").toString();
					if(result.equalsIgnoreCase("0")){
						
						JSONObject searchJson=arg1.getJSONObject("Trans");
						// Trans must be an object holding total and a trans array; the array is
						// turned back into text with toString and decoded by Gson.
						String all=searchJson.get("total").toString();
						
						Type searchType=new TypeToken<List<HomeTransactionListResp>>(){}.getType();
						List<HomeTransactionListResp> stores=gson.fromJson(searchJson.get("trans").toString(),searchType);
						
						
						if(stores!=null){
							// Joins the new cursor and total as LastID,LastDateTime,total; for
							// example, 57, T and 120 give "57,T,120". A receiver that splits on
							// commas depends on this order and on no value holding a comma.
							String aParamsString=""+LastID+","+LastDateTime+","+all;
								Log.i("searchMore","数据："+aParamsString);
							if(!isInterrupt&&listener!=null){
								listener.onFinish(stores, aParamsString);
							}
							else isInterrupt=false;
						}
						else{
							if(!isInterrupt&&listener!=null){
								listener.onFailed(reason);
							}
							else isInterrupt=false;
						}
					}
					else{//result!=0
						if(!isInterrupt&&listener!=null){
							listener.onFailed(reason);
						}
						else isInterrupt=false;
					}}
					catch(Exception err){
						if(!isInterrupt&&listener!=null){
							// Any missing key, wrong JSON type or Gson error ends here with a
							// fixed message.
							listener.onFailed("JSON 解析错误");
						}
						
					}
					}
			@Override
			public void onFailure(	Throwable arg0,String arg1)
			{
				super.onFailure(arg0,arg1);
				// The search methods pass the library's failure text in arg1 straight to the
				// listener, while the report methods below substitute a localized string.
				if(!isInterrupt && listener!=null)
					listener.onFailed(arg1);
				else isInterrupt=false;
			}
			
				
				
		});

	
		}
	
	/**
	 * Takes the same request as SearchMomo but posts it to searchmemo2, whose Trans object holds a
	 * list array and a Transaction summary object.
	 */
	public void SearchMomo2(Map<String, List<String>> SKey, String MainType, String SubType,
			String BeginDate,String EndDate,String SendEmail,String lastId,String lastDateTime,String Limit,
            final GetMutilResultListener<HomeTransactionListResp> listener){
		final RequestParams params =new RequestParams();  
		String key=gson.toJson(SKey);
		Log.e("SearchMomo", key);
		params.put("SKey", key);
		params.put("MainType", MainType);
		params.put("SubType", SubType);
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		params.put("LastID", lastId);
		params.put("LastDateTime", lastDateTime);
		params.put("Limit", Limit);
		params.put("SendEmail", SendEmail);
		Log.e("MainType", MainType);
		Log.e("SubType", SubType);
		Log.e("BeginDate", BeginDate);
		Log.e("EndDate", EndDate);
		Log.e("LastDateTime", lastDateTime);
		Log.e("Limit", Limit);
		Log.e("SendEmail", SendEmail);
		Log.e("lastID", lastId);
		
		String aParamsString="";
		try{
			aParamsString=TokenHelper.FetchToken(context);
		}
		catch(Exception err)
		{}
		
		String baseUrl = "https://api.cardapp.example/v1/business/transactionstat/searchmemo2";
		String requestUrl = baseUrl+aParamsString;
		
		// the token is left out of the log
		Log.i("SEARCH_MORO_URL",baseUrl);
		client.post(requestUrl, params,  new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					Log.i("ender",arg1.toString());
					String result="",reason="",LastID="",LastDateTime="";
					
					try{
					result=arg1.get("result").toString();
					reason=arg1.get("reason").toString();
					LastID=arg1.get("LastID").toString();
					LastDateTime=arg1.get("LastDateTime").toString();
					if(result.equalsIgnoreCase("0")){
						
						JSONObject searchJson=arg1.getJSONObject("Trans");
						// getJSONObject throws instead of returning null, so a missing Transaction
						// goes to the catch, not to the else branch.
						JSONObject Transaction=searchJson.getJSONObject("Transaction");
						Type searchType=new TypeToken<List<HomeTransactionListResp>>(){}.getType();
						List<HomeTransactionListResp> stores=gson.fromJson(searchJson.get("list").toString(),searchType);
						
						
						if(stores!=null&&Transaction!=null){
							String member_cash=Transaction.get("member_cash").toString();
							String guest_cash=Transaction.get("guest_cash").toString();
							String member_balance=Transaction.get("member_balance").toString();
							String total1=Transaction.get("all").toString();
							
							// Six comma-joined fields in fixed order: LastID, LastDateTime,
							// member_cash, guest_cash, member_balance, all; for example, 57, T,
							// 10, 5, 80, 15 give "57,T,10,5,80,15".
							String aParamsString=""+LastID+","+LastDateTime+","+member_cash+","+guest_cash+","+member_balance+","+total1;
								Log.i("searchMore","数据："+aParamsString);
							if(!isInterrupt&&listener!=null){
								listener.onFinish(stores, aParamsString);
							}
							else isInterrupt=false;
						}
						else{
							if(!isInterrupt&&listener!=null){
								listener.onFailed(reason);
							}
							else isInterrupt=false;
						}
					}
					else{//result!=0
						if(!isInterrupt&&listener!=null){
							listener.onFailed(reason);
						}
						else isInterrupt=false;
					}}
					catch(Exception err){
						if(!isInterrupt&&listener!=null){
							// The exception text is logged only when the listener is about to be
							// called.
							Log.e("SEARCH", err.getLocalizedMessage());
							listener.onFailed("JSON 解析错误");
						}
						
					}
					}
			@Override
			public void onFailure(	Throwable arg0,String arg1)
			{
				super.onFailure(arg0,arg1);
				if(!isInterrupt && listener!=null)
					listener.onFailed(arg1);
				else isInterrupt=false;
			}
			
				
				
		});
	}
	
	/**
	 * 发送报表
	 * @param SKey
	 * @param MainType
	 * @param SubType
	 * @param BeginDate
	 * @param EndDate
	 * @param SendEmail
	 * @param lastId
	 * @param lastDateTime
	 * @param Limit
	 * @param listener
	 */
	public void SendReport(Map<String, List<String>> SKey,String MainType,String SubType,
			String BeginDate,String EndDate,String SendEmail,String lastId,String lastDateTime,String Limit,
			final PostRecordResponseListener listener){
		
		// Sends the same fields as SearchMomo, with the cursor field spelled LastId, to the same
		// searchmemo endpoint; no list is decoded.
		final RequestParams params =new RequestParams();
		String key=gson.toJson(SKey);
		Log.e("SearchMomo", key);
		params.put("SKey", key);
		params.put("MainType", MainType);
		params.put("SubType", SubType);
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		params.put("LastId", lastId);
		params.put("LastDateTime", lastDateTime);
		params.put("Limit", Limit);
		params.put("SendEmail", SendEmail);
		Log.e("MainType", MainType);
		Log.e("SubType", SubType);
		Log.e("BeginDate", BeginDate);
		Log.e("EndDate", EndDate);
		Log.e("LastDateTime", lastDateTime);
		Log.e("Limit", Limit);
		Log.e("SendEmail", SendEmail);
		Log.e("lastID", lastId);
		String aParamsString="";
		try{
			aParamsString=TokenHelper.FetchToken(context);
		}
		catch(Exception err)
		{}
		
		String baseUrl = "https://api.cardapp.example/v1/business/transactionstat/searchmemo";
		String requestUrl = baseUrl+aParamsString;
		
		// the token is left out of the log
		Log.i("SEARCH_MORO_URL",baseUrl);
		client.post(requestUrl, params,  new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					Log.i("ender",arg1.toString());
					String result="",reason="";
					try{
						result=arg1.get("result").toString();
						reason=arg1.get("reason").toString();
						// On result "0", the listener gets the localized send_successful text, not
						// anything taken from the reply.
						if(result.equalsIgnoreCase("0")){
							if(!isInterrupt&&listener!=null){
								listener.onFinish(context.getResources().getString(R.string.send_successful));
							}
							else isInterrupt=false;
						}
						else{
							if(!isInterrupt&&listener!=null){
								listener.onFailed(reason);
							}
							else isInterrupt=false;
						}
					}
					catch(Exception err){
						if(!isInterrupt&&listener!=null){
							// A reply without result or reason ends here, whatever the server did
							// with the request.
							listener.onFailed("JSON 解析错误");
						}
						else isInterrupt=false;
					}
					
			}
			@Override
			public void onFailure(	Throwable arg0,String arg1)
			{
				super.onFailure(arg0,arg1);
				// Transport failures report a localized string and ignore arg1.
				if(!isInterrupt && listener!=null)
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				else isInterrupt=false;
			}
		});
		
	}
	/**
	 * 发送报表
	 * @param SKey
	 * @param MainType
	 * @param SubType
	 * @param BeginDate
	 * @param EndDate
	 * @param SendEmail
	 * @param lastId
	 * @param lastDateTime
	 * @param Limit
	 * @param listener
	 */
	public void SendReport2(Map<String, List<String>> SKey,String MainType,String SubType,
			String BeginDate,String EndDate,String SendEmail,String lastId,String lastDateTime,String Limit,
			final PostRecordResponseListener listener){
		
		// Mirrors SendReport but posts to searchmemo2, with the same LastId spelling and the same
		// success and failure texts.
		final RequestParams params =new RequestParams();
		String key=gson.toJson(SKey);
		Log.e("SearchMomo", key);
		params.put("SKey", key);
		params.put("MainType", MainType);
		params.put("SubType", SubType);
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		params.put("LastId", lastId);
		params.put("LastDateTime", lastDateTime);
		params.put("Limit", Limit);
		params.put("SendEmail", SendEmail);
		Log.e("MainType", MainType);
		Log.e("SubType", SubType);
		Log.e("BeginDate", BeginDate);
		Log.e("EndDate", EndDate);
		Log.e("LastDateTime", lastDateTime);
		Log.e("Limit", Limit);
		Log.e("SendEmail", SendEmail);
		Log.e("lastID", lastId);
		String aParamsString="";
		try{
			aParamsString=TokenHelper.FetchToken(context);
		}
		catch(Exception err)
		{}
		
		String baseUrl = "https://api.cardapp.example/v1/business/transactionstat/searchmemo2";
		String requestUrl = baseUrl+aParamsString;
		
		// the token is left out of the log
		Log.i("SEARCH_MORO_URL",baseUrl);
		client.post(requestUrl, params,  new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					Log.i("ender",arg1.toString());
					String result="",reason="";
					try{
						result=arg1.get("result").toString();
						reason=arg1.get("reason").toString();
						if(result.equalsIgnoreCase("0")){
							if(!isInterrupt&&listener!=null){
								// As in SendReport, success is only result "0"; the reply body is
								// not otherwise read.
								listener.onFinish(context.getResources().getString(R.string.send_successful));
							}
							else isInterrupt=false;
						}
						else{
							if(!isInterrupt&&listener!=null){
								listener.onFailed(reason);
							}
							else isInterrupt=false;
						}
					}
					catch(Exception err){
						if(!isInterrupt&&listener!=null){
							listener.onFailed("JSON 解析错误");
						}
						else isInterrupt=false;
					}
					
			}
			@Override
			public void onFailure(	Throwable arg0,String arg1)
			{
				super.onFailure(arg0,arg1);
				// Network errors reach the listener as the localized connection-failed string.
				if(!isInterrupt && listener!=null)
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				else isInterrupt=false;
			}
		});
		
	}
	
}
