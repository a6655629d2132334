/*
 * Wraps three business order endpoints: a paged order search, a single-order detail fetch, and a
 * status change that confirms, completes or rejects an order. Each method builds form fields,
 * appends the string from TokenHelper.FetchToken to a fixed path, and posts through the inherited
 * client. The response handler turns the JSON into entities with the inherited gson and reports to
 * the caller's listener. Every callback path checks the inherited isInterrupt flag first: when it
 * is set, the listener is skipped and the flag is cleared, so one set flag swallows one delivery.
 * A "result" of "0" means success; any other value forwards the server's "reason".
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.OrderDetaillistResp;
import com.fennonor.app.entity.OrderDetailsInfoResp;
import com.fennonor.app.entity.OrderResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetTweObjectListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreOrderlistService extends BaseService {

	
	public MoreOrderlistService(Context context) {
		super(context);
	}
	/**
	 * 订单列表 getOrderList();
	 * @param 	String type;
	 * 			String orderno;
	 * 			String LastID;
	 * 			String pagesize;
	 * @return	List<OrderResp> orderResps；
	 * 			String LastID；
	 *  */
	
	public void getOrderList(String type,String orderno,String LastID,String pagesize,final GetListListener<OrderResp> listener){
		
		// All four values go out as POST form fields. last_id and pagesize drive paging, and the
		// last_id the server returns is handed back to the listener for the next page.
		RequestParams params = new RequestParams();
		params.put("orderno", orderno);
		params.put("type",type);
		params.put("last_id", LastID);
		params.put("pagesize", pagesize);

		String getParamString="";
		try {
			// Any exception while fetching the token is swallowed and the empty default stays, so
			// the request still goes to the bare path.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
        final String ORDERLIST_PATH = "https://api.loyalty.example/v1/business/bizorder/search";
        // The token string is concatenated verbatim, with nothing inserted between the path and
        // the token.
        final String ORDERLIST_URL = ORDERLIST_PATH + getParamString;
        // the token stays out of the log
        Log.i("AccBookDiscountDetailsURL", ORDERLIST_PATH);
         
        client.post(ORDERLIST_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("OrderList",response.toString());
				
				String result = null,reason = null;
				try {
					// get() throws when a key is missing, so a response without "reason" lands in
					// the catch and reports the parse-error text even when "result" is "0".
					// toString() also lets a numeric result match: a result of 0 as a number
					// becomes "0".
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					
					if(result.equalsIgnoreCase("0")){
						JSONArray ordersJson = response.getJSONArray("orderlist");
						Type ordertype = new TypeToken<List<OrderResp>>(){}.getType();
						// An empty "orderlist" array becomes an empty list, not null, so it still
						// goes to onFinish rather than onFailed.
						List<OrderResp> orderResps = gson.fromJson(ordersJson.toString(), ordertype);
						// last_id is read only after success is known; if it is absent, the whole
						// response is treated as a parse error.
						String lastId = response.get("last_id").toString();
						if(orderResps!=null){
							if (!isInterrupt && listener!=null) {
								// The middle argument is always an empty string in this call.
								listener.onFinish(orderResps,"",lastId);
							} else {
								// Skipping the listener also resets the flag, so the next response
								// is delivered normally.
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener!=null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener!=null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();	
					if (!isInterrupt && listener!=null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			// Network and HTTP failures ignore the error details and report one localized message.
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
	 * 订单详情 getOrderInfo();
	 * @param String id;
	 * @return	OrderDetailsInfoResp，List<OrderDetaillistResp>；	
	 *  */
	public void getOrderInfo(String id,final GetTweObjectListener<OrderDetailsInfoResp,List<OrderDetaillistResp>> listener){
		
		// Looks up one order by id. On success the response must carry both an "orderinfo" object
		// and a "detaillist" array.
		RequestParams params = new RequestParams();
		params.put("id", id);
		
		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
        final String DISDETAILS_PATH = "https://api.loyalty.example/v1/business/bizorder/getinfo";
        final String DISDETAILS_URL = DISDETAILS_PATH + getParamString;
        // the token stays out of the log
        Log.i("AccBookDiscountDetailsURL", DISDETAILS_PATH);
         
        client.post(DISDETAILS_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("OrderInfo",response.toString());
				
				String result = null,reason = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					
					if(result.equalsIgnoreCase("0")){
						JSONObject ordersJson = response.getJSONObject("orderinfo");
						Type ordertype = new TypeToken<OrderDetailsInfoResp>(){}.getType();
						OrderDetailsInfoResp orderResps = gson.fromJson(ordersJson.toString(), ordertype);
						
						// A missing "detaillist" throws here and reports the parse-error text,
						// even though the header object has already parsed.
						JSONArray orderslistJson = response.getJSONArray("detaillist");
						Type orderlisttype = new TypeToken<List<OrderDetaillistResp>>(){}.getType();
						List<OrderDetaillistResp> orderlistResps = gson.fromJson(orderslistJson.toString(), orderlisttype);
						
						// Only the header object is null-checked; the detail list is passed to the
						// listener as parsed, and an empty array arrives as an empty list.
						if(orderResps!=null){
							if (!isInterrupt && listener!=null) {
								listener.onFinish(orderResps,orderlistResps);
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener!=null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener!=null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();	
					if (!isInterrupt && listener!=null) {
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
	 * 订单确认、完成和拒绝 getOrderDetails();
	 * @param String id;
	 * String advice; 
	 * int status;1是确认，2是完成，-1是拒绝
	 * String tid;
	 */
	public void getOrderDetails(String id,String advice,final int status,String tid,final PostRecordResponseListener listener){
		
		// tid is sent only when it is non-null, while id and advice are always sent.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("advice", advice);
		if(tid!=null){
			params.put("tid",tid);
		}
		
		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
        String DISDETAILS_URL = "";
        // status picks the endpoint: 1 confirms, 2 completes and -1 rejects; any other value
        // leaves the URL empty.
        if(status==1){
           DISDETAILS_URL = "https://api.loyalty.example/v1/business/bizorder/confirm";
        } else if(status==2){
        	DISDETAILS_URL = "https://api.loyalty.example/v1/business/bizorder/complete";
        } else if(status==-1){
        	DISDETAILS_URL = "https://api.loyalty.example/v1/business/bizorder/reject";
        }
        
        // the token stays out of the log
        Log.i("AccBookDiscountDetailsURL", DISDETAILS_URL);
        // The token is appended only when one of the three statuses chose a path.
        if(DISDETAILS_URL.length()>0){
        	DISDETAILS_URL = DISDETAILS_URL + getParamString;
        }
         
        client.post(DISDETAILS_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("OrderDetails",response.toString());
				
				String result = null,reason = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					
					if(result.equalsIgnoreCase("0")){
						String success;
						// The success text follows the same status, which is final so the handler
						// can read it: 1 and 2 have their own strings, and every other value,
						// including -1, gets the refusal string.
						if(status==1){
							success = context.getResources().getString(R.string.order_reject_isaffirm);
						} else if(status==2){
							success = context.getResources().getString(R.string.order_reject_complete);
						}else{
							success = context.getResources().getString(R.string.order_reject_refuse);
						}
						if (!isInterrupt && listener!=null) {
							// The listener receives a local resource string, not data from the
							// response body.
							listener.onFinish(success);
						} else {
							isInterrupt = false;
						}
					} else {
						if (!isInterrupt && listener!=null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();	
					if (!isInterrupt && listener!=null) {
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

}
