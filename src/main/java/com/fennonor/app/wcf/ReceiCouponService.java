/*
 * Calls three coupon endpoints. Each public method builds form parameters, appends whatever
 * TokenHelper.FetchToken returns to a fixed endpoint URL, and posts through the inherited client
 * with an anonymous JsonHttpResponseHandler. That handler accepts a reply only when its result
 * field reads "0", decodes the payload with the inherited gson, and reports through the listener's
 * onFinish or onFailed. Results arrive later on the handler callback, never as return values.
 * Every callback path first checks the inherited isInterrupt flag: when it is set, the listener is
 * skipped and the flag is reset to false, so one set flag suppresses one callback.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AleadySendCouponDetailsResp;
import com.fennonor.app.entity.DiscountCouponInfoResp;
import com.fennonor.app.entity.ReceiptCouponResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//领过的优惠券
public class ReceiCouponService extends BaseService{

	/**
	 * Keeps the context in BaseService; the methods below use it for the token lookup and for
	 * string resources.
	 */
	public ReceiCouponService(Context context) {
		super(context);
	}


	/**
	 * 取得领过的优惠券
	 * @param Cardnum
	 * @param listener
	 */
	public void getReceiptCouponList(String Cardnum,  
			final GetListListener<ReceiptCouponResp> listener)
	{
		// Cardnum is the only form field; the FetchToken string goes on the URL, not into the
		// parameters.
		final RequestParams params = new RequestParams();
		params.put("Cardnum", Cardnum);


		String aParamsString = "";
		// A failed token fetch is ignored, and the request then goes to the base URL with nothing
		// appended.
		try
		{
			aParamsString = TokenHelper.FetchToken(context);
		}
		catch(Exception err)
		{
		}


		String baseUrl = "https://api.cardapp.example/v1/business/coupon/getlistv4";
		String requestUrl = baseUrl+aParamsString;
		// the token is left out of the log
		Log.i("ender",baseUrl);
		// The post returns at once; onSuccess or onFailure runs later, when the reply or the error
		// arrives.
		client.post(requestUrl, params,  new JsonHttpResponseHandler(){
			@Override
		public void onSuccess(int arg0,JSONObject arg1)
		{
				super.onSuccess(arg0,arg1);
				Log.i("ender",arg1.toString());

				// longlat and isShare are never filled from the reply, so onFinish always receives
				// two empty strings beside the list.
				String result="",reason="",longlat="",isShare="";

				try
				{
					// get throws when result or reason is missing, so even a reply with result 0
					// but no reason ends in the catch.
					result = arg1.get("result").toString();
					reason = arg1.get("reason").toString();
					// The test compares the toString text, so a numeric 0 matches but a value such
					// as 0.0 does not.
					if(result.equalsIgnoreCase("0"))
					{
						JSONArray msgJson= arg1.getJSONArray("List");
						Log.i("msgJson",msgJson.toString());
						Type msgType = new TypeToken<List<ReceiptCouponResp>>(){}.getType();
						// Gson turns an empty JSON array into an empty list, not null, so an empty
						// List still reaches onFinish as a success.
						List<ReceiptCouponResp> msgs=gson.fromJson(msgJson.toString(),msgType);
						if (msgs!=null){
							if(!isInterrupt && listener!=null){
							listener.onFinish(msgs, longlat, isShare);
							}else isInterrupt=false;
						}
						else
						{
							if(!isInterrupt && listener!=null)
								listener.onFailed(reason);
							else isInterrupt=false;
						}

					}
					else 

					{
						if(!isInterrupt && listener!=null)
							listener.onFailed(reason);
						else isInterrupt=false;
						}

				}
				catch(Exception err)
				{
					// A missing List, a non-array List or a Gson error is reported with this fixed
					// text instead of the server's reason.
					if(!isInterrupt && listener!=null)
					listener.onFailed("JSON 解析错误");
					else isInterrupt=false;
				}

	}
		@Override
		public void onFailure(Throwable arg0,String arg1)
		{
			super.onFailure(arg0,arg1);
			// Transport failures report a localized resource string and drop the library's message
			// in arg1.
			if(!isInterrupt && listener!=null)
				listener.onFailed(context.getResources().getString(
						R.string.network_connection_isfailed));
			else isInterrupt=false;
		}
		
	});
}
	
	public void getSingleDiscountCouponInfo(String SN,String IsIgnorekBiz,
			final GetOneRecordListener<ReceiptCouponResp> listener) {
            // Looks up one coupon by SN and merges the reply's Coupon and SN objects into a single
            // ReceiptCouponResp.
            final RequestParams params = new RequestParams();
		params.put("SN", SN);
		params.put("IsIgnorekBiz", IsIgnorekBiz);

		String aParamsString = "";
		try {
			aParamsString = TokenHelper.FetchToken(context);
		} catch (Exception err) {
		}

		String baseUrl = "https://api.cardapp.example/v1/business/coupon/getinfov3";
		String requestUrl = baseUrl
				+ aParamsString;
		// the token is left out of the log
		Log.i("ender",baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0,JSONObject arg1)
			{
					super.onSuccess(arg0,arg1);
					Log.i("ender",arg1.toString());
					String  result="",reason="";
					try {
						result = arg1.get("result").toString();
						reason = arg1.get("reason").toString();

						if (result.equalsIgnoreCase("0")) {

							// Both keys must hold JSON objects; if either is absent, getJSONObject
							// throws and the listener gets the parse-error text.
							JSONObject msgJson = arg1.getJSONObject("Coupon");
							JSONObject snJson  =arg1.getJSONObject("SN");

							Type msgType = new TypeToken<DiscountCouponInfoResp>() {
							}.getType();
							DiscountCouponInfoResp msgs = gson.fromJson(msgJson.toString(),msgType);
							Type snType = new TypeToken<AleadySendCouponDetailsResp>() {
							}.getType();
							AleadySendCouponDetailsResp snresp = gson.fromJson(snJson.toString(),snType);
							// Only the decoded coupon decides success, so a null SN decode still
							// reaches onFinish with sninfo set to null.
							ReceiptCouponResp receiptCouponResp=new ReceiptCouponResp();
							receiptCouponResp.setCoupon_info(msgs);
							receiptCouponResp.setSninfo(snresp);
							if (msgs != null)
						     {
								if(!isInterrupt && listener!=null)
								listener.onFinish(receiptCouponResp);
								else isInterrupt=false;
							}
							else {
								if(!isInterrupt && listener!=null)
									listener.onFailed(reason);
								else isInterrupt=false;}
								
						} else {
							if(!isInterrupt && listener!=null)
								listener.onFailed(reason);
							else isInterrupt=false;
						}
					} catch (Exception err) {
						if(!isInterrupt && listener!=null)
							listener.onFailed("JSON 解析错误");
						else isInterrupt=false;
					}
			}
		@Override
		public void onFailure(Throwable arg0,String arg1)
		{
			super.onFailure(arg0,arg1);
			if(!isInterrupt && listener!=null)
				listener.onFailed(context.getResources().getString(
						R.string.network_connection_isfailed));
			else isInterrupt=false;
		}
		});
	}
	
	/**
	 * 取得优惠券的条数
	 * @param Cardnum
	 * @param listener
	 */
	
	public void getCouponCounts(String Cardnum,final GetOneRecordListener<Integer> listener){
		// Cardnum is the only field; the reply's num value is the count.
		final RequestParams params=new RequestParams();
		params.put("Cardnum", Cardnum);
		
		String aParamsString="";
		try{
			aParamsString=TokenHelper.FetchToken(context);
		}
		catch(Exception err)
		{}
		String baseUrl = "https://api.cardapp.example/v1/business/coupon/countlistv4";
		String requestUrl = baseUrl
				+ aParamsString;
		// the token is left out of the log
		Log.i("ender",baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0,JSONObject arg1)
			{
					super.onSuccess(arg0,arg1);
					Log.i("ender",arg1.toString());
					String result="",reason="";
					
					try{
						result = arg1.get("result").toString();
						reason = arg1.get("reason").toString();
					if(result.equalsIgnoreCase("0"))
					{
						String num=arg1.get("num").toString();
						// num is read as text and parsed: 12 gives "12" and then 12, while 12.5 or
						// a non-number makes valueOf throw NumberFormatException, and the catch
						// reports it as a parse error.
						int resultNum=Integer.valueOf(num);
						if(!isInterrupt && listener!=null)
						listener.onFinish(resultNum);
						else isInterrupt=false;
					}
					else {
						if(!isInterrupt && listener!=null)
							listener.onFailed(reason);
						else isInterrupt=false;
					}
				} catch (Exception err) {
					if(!isInterrupt && listener!=null)
						listener.onFailed("JSON 解析错误");
					else isInterrupt=false;
				}
			}
		@Override
		public void onFailure(Throwable arg0,String arg1)
		{
			super.onFailure(arg0,arg1);
			// The same localized network message is used here, so callers cannot tell the
			// endpoints' transport errors apart.
			if(!isInterrupt && listener!=null)
				listener.onFailed(context.getResources().getString(
						R.string.network_connection_isfailed));
			else isInterrupt=false;
		}
		});
	}
	

	
}
