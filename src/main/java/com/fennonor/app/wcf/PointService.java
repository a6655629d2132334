/*
 * Handles points operations for the business side: a direct transfer to a member card, a transfer
 * request that returns a transaction number, today's point statistics, and a paged point history.
 * Each method posts form fields to a fixed path with the token string from TokenHelper appended.
 * Its handler then checks "result" against "0", parses the payload with the inherited gson and
 * calls the listener. Failures carry the server's reason, a fixed parse-error text or a localized
 * network message, and a set isInterrupt flag swallows one callback and is then cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.HomePointsResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetMutilResultListener;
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

public class PointService extends BaseService {

	public PointService(Context context) {
		super(context);
	}

	/**
	 * 会员直接转账
	 * @param ObjectID,MemberType,Amount,Memo,Adminid
	 * @return CardMemberResp
	 *  */
	public void transactionDirectRequest(String ObjectID,String MemberType,String Amount,String Memo,String Adminid,final GetOneRecordListener<CardMemberResp> listener) {
		
		// Field names are sent capitalized exactly as written, and Amount and the other values go
		// through as strings with no local validation.
		RequestParams params = new RequestParams();
		params.put("ObjectID",ObjectID);
		params.put("MemberType",MemberType);
		params.put("Amount",Amount);
		params.put("Memo",Memo);
		params.put("Adminid",Adminid);
		
		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
        final String TRANSDIRECT_PATH = "https://api.loyalty.example/v1/business/pointstransaction/clienttransaction";
        final String TRANSDIRECT_URL = TRANSDIRECT_PATH + getParamString;
        // the token stays out of the log
        Log.i("ender", TRANSDIRECT_PATH);
         
        client.post(TRANSDIRECT_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender",response.toString());				
				
				String result = null,reason = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();					
					
					if(result.equalsIgnoreCase("0")){
						// On success the member card comes back under "Card" and is parsed into a
						// CardMemberResp for the listener.
						JSONObject memberJson = response.getJSONObject("Card");
						Type tradetype = new TypeToken<CardMemberResp>(){}.getType();
						CardMemberResp member = gson.fromJson(memberJson.toString(), tradetype);
						
						if(member!=null){
							if (!isInterrupt && listener != null) {
								listener.onFinish(member);
							} else {
								isInterrupt = false;
							}
						}else{
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// Any exception, including a missing "reason" on a success response, maps to
					// the fixed parse-error text, and the exception itself is dropped.
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}
			public void onFailure(Throwable arg0, String arg1) {		
				super.onFailure(arg0, arg1);				
				if (!isInterrupt && listener!=null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}	
		});
	}
	
	/**
	 * 转账请求  String Amount,String Memo,String Adminid
	 * @return	交易号 TransactionNo
	 *  */
	public void transactionRequest(String Amount,String Memo,String Adminid,final PostRecordResponseListener listener) {
		
		// Only three fields are sent; unlike the direct transfer, no member target is named.
		RequestParams params = new RequestParams();
		params.put("Amount", Amount);
		params.put("Memo", Memo);
		params.put("Adminid", Adminid);
		
		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
		
        final String TRTRANSACTION_PATH = "https://api.loyalty.example/v1/business/pointstransaction/trsrequest";
        final String TRTRANSACTION_URL = TRTRANSACTION_PATH + getParamString;
        // the token stays out of the log
        Log.i("ender", TRTRANSACTION_PATH);
         
        client.post(TRTRANSACTION_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender",response.toString());				
				
				String result = null,reason = null,transactionNo = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					// TransactionNo is read before the result check, so a failure response that
					// omits it reports the parse-error text instead of its reason.
					transactionNo = response.get("TransactionNo").toString();
					
					if(result.equalsIgnoreCase("0")){
						
						if (!isInterrupt && listener != null) {
							// The transaction number is passed to the listener as its string
							// result.
							listener.onFinish(transactionNo);
						} else {
							isInterrupt = false;
						}						
					}else{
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
			public void onFailure(Throwable arg0, String arg1) {		
				super.onFailure(arg0, arg1);				
				if (!isInterrupt && listener!=null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}	
		});
	}
	
	/**
	 * 获取今日积分统计  String AdminID
	 * @return	HomePointsResp
	 *  */
	public void getTodayTransaction(String AdminID,final GetOneRecordListener<HomePointsResp> listener) {
		
		// Only the admin id is sent; the day is not a request parameter.
		RequestParams params = new RequestParams();
		params.put("AdminID", AdminID);
		
		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
		
        final String TTRAN_PATH = "https://api.loyalty.example/v1/business/pointstransaction/gettodaystat";
        final String TTRAN_URL = TTRAN_PATH + getParamString;
        // the token stays out of the log
        Log.i("ender", TTRAN_PATH);
         
        client.post(TTRAN_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender",response.toString());				
				
				String result = null,reason = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();					
					
					if(result.equalsIgnoreCase("0")){
						// The statistics come back as one "Transaction" object rather than a list.
						JSONObject transactionJson = response.getJSONObject("Transaction");
						Type transactionResp = new TypeToken<HomePointsResp>(){}.getType();
						HomePointsResp transaction = gson.fromJson(transactionJson.toString(), transactionResp);
						
						if(transaction!=null){
							if (!isInterrupt && listener != null) {
								listener.onFinish(transaction);
							} else {
								isInterrupt = false;
							}
						}else{
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					}else{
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
			public void onFailure(Throwable arg0, String arg1) {		
				super.onFailure(arg0, arg1);				
				if (!isInterrupt && listener!=null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}	
		});
	}
	
	/**
	 * 获取积分历史记录 String BeginDate,String EndDate,String AdminID,String LastId,String MainType
	 * @return　List<HomePointsListResp>,LastID;
	 *  */
	public void getTotalTransactionList(String BeginDate,String EndDate,String AdminID,String LastId,String MainType,final GetMutilResultListener<HomePointsListResp> listener) {
		
		// last_id pages through the history, and limits fixes the page size at 20 records.
		RequestParams params = new RequestParams();
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		params.put("AdminID", AdminID);
		params.put("last_id", LastId);
		params.put("MainType",MainType);
		params.put("limits", "20");
		
		// The request parameters are logged in full before sending, while the token is kept out of
		// the log below.
		Log.i("ender", "BeginDate = "+BeginDate+",EndDate = "+EndDate+",AdminID = "+AdminID+",LastId = "+LastId+" ,MainType = "+MainType);

		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
		
        final String TRANLIST_PATH = "https://api.loyalty.example/v1/business/pointstransaction/gettodaytrslist";
        final String TRANLIST_URL = TRANLIST_PATH + getParamString;
        // the token stays out of the log
        Log.i("ender", TRANLIST_PATH);
         
        client.post(TRANLIST_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender",response.toString());				
				
				String result = null,reason = null,lastid = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					// last_id is read before the result check, so a response without it takes the
					// parse-error path even when the server reported a failure with a reason.
					lastid = response.get("last_id").toString();
					
					if(result.equalsIgnoreCase("0")){
						
						JSONArray transactionJson = response.getJSONArray("data");
						Type transactionLType = new TypeToken<List<HomePointsListResp>>(){}.getType();
						// An empty "data" array becomes an empty list and still goes to onFinish
						// together with the returned last_id.
						List<HomePointsListResp> transactions = gson.fromJson(transactionJson.toString(), transactionLType);	
						
						if(transactions!=null){
							if (!isInterrupt && listener != null) {
								listener.onFinish(transactions,lastid);
							} else {
								isInterrupt = false;
							}
						}else{
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						// The parse-error text here is worded differently from the other methods
						// in this class.
						listener.onFailed("json解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}
			// Transport failures discard the throwable and the body and report the localized
			// network message.
			public void onFailure(Throwable arg0, String arg1) {		
				super.onFailure(arg0, arg1);				
				if (!isInterrupt && listener!=null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}	
		});
	}
}
