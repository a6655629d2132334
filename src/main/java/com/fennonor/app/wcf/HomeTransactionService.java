/*
 * Sends authenticated POST requests to the card service's transaction-stat endpoints and hands
 * parsed results to listener callbacks. Each public method builds form parameters, appends the
 * token string from TokenHelper to the URL and posts it with the inherited client. Each response
 * handler reads "result" and "reason". When result is "0", the payload is parsed, mostly with the
 * inherited gson; otherwise reason goes to onFailed. All handlers share the inherited isInterrupt
 * flag: while it is set, one pending callback is dropped and the flag is cleared instead of the
 * listener being notified.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.HomeTodayTransactionResp;
import com.fennonor.app.entity.HomeTransactionListResp;
import com.fennonor.app.entity.HomeTransactionResp;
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

public class HomeTransactionService extends BaseService
{

	public HomeTransactionService(Context context)
	{
		super(context);
	}

	/**
	 * 获取总交易数据
	 * @param AdminID
	 * @param listener
	 */
	public void getHomeTransaction(String AdminID,
			final GetOneRecordListener<HomeTransactionResp> listener)
	{
		RequestParams params = new RequestParams();
		params.put("AdminID", AdminID);
		// Stays "" if FetchToken throws, so the request is then sent with no token suffix and the
		// log below trims nothing.
		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		// The token is a plain suffix on the path. For example, a 70-character URL with a
		// 20-character token logs its first 50 characters.
		String requestUrl = "https://api.cardservice.example/"
				+ "v1/business/transactionstat/gettodaystat" + getParamString;
		// log the address without the token
		Log.i("ender", requestUrl.substring(0,
				requestUrl.length() - getParamString.length()));
		// The post is asynchronous: this method returns at once, and the listener is reached later
		// from onSuccess or onFailure.
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try
				{
					String result, reason;
					// JSONObject.get throws when a key is absent, so a reply missing "result" or
					// "reason" lands in the catch block and reports the parse-error text.
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					// Comparing the string form lets both a numeric 0 and a string "0" from the
					// server count as success.
					if (result.equalsIgnoreCase("0"))
					{
						JSONObject transactionJson = response
								.getJSONObject("Transaction");
						// The anonymous TypeToken subclass captures the target type for gson. For
						// this non-generic class it is equivalent to HomeTransactionResp.class.
						Type transactionType = new TypeToken<HomeTransactionResp>()
						{
						}.getType();
						HomeTransactionResp transaction = gson.fromJson(
								transactionJson.toString(), transactionType);
						// A null parse result is reported with the server's reason, even though
						// result was "0".
						if (transaction != null)
						{
							// An interrupt suppresses exactly one callback: the flag is reset
							// here, so the next response reaches its listener again.
							if (!isInterrupt && listener != null)
								listener.onFinish(transaction);
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed("JSON 解析错误");
					else
						isInterrupt = false;
				}

			}

			// Transport or HTTP failures ignore error and content and always report the localized
			// network-failure string resource.
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				else
					isInterrupt = false;
			}

		});
	}

	/**
	 * 
	 * @param CouponSN
	 * @param TransactionType
	 * @param Amount
	 *            消费金额
	 * @param Memo
	 *            备注
	 * @param Adminid
	 *            消费账号id
	 * @param listener
	 *            返回消费单号
	 */
	public void transactionRequest(String CouponSN, String TransactionType,
			String Amount, String Memo, String Adminid,
			final PostRecordResponseListener listener)
	{
		// All five values are sent as form fields. "Adminid" is sent with exactly this spelling,
		// unlike the "AdminID" key used by the other methods.
		RequestParams params = new RequestParams();
		params.put("CouponSN", CouponSN);
		params.put("TransactionType", TransactionType);
		params.put("Amount", Amount);
		params.put("Memo", Memo);
		params.put("Adminid", Adminid);
		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/"
				+ "v1/business/transactionstat/trsrequest" + getParamString;
		// log the address without the token
		Log.i("ender", requestUrl.substring(0,
				requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try
				{
					String result, reason, TransactionNo;
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					// TransactionNo is read before result is checked. A reply lacking this key
					// therefore reports the parse-error text rather than the server's reason, even
					// when result is not "0".
					TransactionNo = response.get("TransactionNo").toString();
					if (result.equalsIgnoreCase("0"))
					{
						// On success the listener receives only the transaction number string, not
						// the whole response.
						if (!isInterrupt && listener != null)
							listener.onFinish(TransactionNo);
						else
							isInterrupt = false;
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed("JSON 解析错误");
					else
						isInterrupt = false;
				}
			}

			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);

				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				else
					isInterrupt = false;
			}

		});
	}

	/**
	 * 获取今日统计
	 * @param BeginDate
	 * @param EndDate
	 * @param AdminID
	 * @param MainType
	 * @param listener
	 */
	public void getTodayTransaction(String BeginDate, String EndDate,
			String AdminID, String MainType,
			final GetOneRecordListener<HomeTodayTransactionResp> listener)
	{
		// Same request and parse flow as getHomeTransaction, but with a date range and MainType as
		// form fields, the gettranslist path, and HomeTodayTransactionResp as the parsed type.
		RequestParams params = new RequestParams();
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		params.put("AdminID", AdminID);
		params.put("MainType", MainType);
		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/"
				+ "v1/business/transactionstat/gettranslist" + getParamString;
		// log the address without the token
		Log.i("ender", requestUrl.substring(0,
				requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try
				{
					String result, reason;
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0"))
					{
						JSONObject transactionJson = response
								.getJSONObject("Transaction");
						Type transactionType = new TypeToken<HomeTodayTransactionResp>()
						{
						}.getType();
						// The "Transaction" object is parsed into HomeTodayTransactionResp. A
						// missing "Transaction" key throws and goes to the catch block.
						HomeTodayTransactionResp transaction = gson.fromJson(
								transactionJson.toString(), transactionType);
						if (transaction != null)
						{
							if (!isInterrupt && listener != null)
								listener.onFinish(transaction);
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed("JSON 解析错误");
					else
						isInterrupt = false;
				}

			}

			public void onFailure(Throwable error, String content)
			{
				// As in the other handlers, the failure message comes from resources, so it
				// follows the device language.
				super.onFailure(error, content);

				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				else
					isInterrupt = false;
			}

		});
	}

	/**
	 * @param BeginDate
	 *            开始时间
	 * @param EndDate
	 *            结束时间
	 * @param SubType
	 *            交易类型
	 * @param AdminID
	 * @param LastId
	 * @param MainType
	 * @param listener
	 */
	public void getHomeTotalTransactionList(String BeginDate, String EndDate,
			String SubType, String AdminID, String LastId, String MainType,
			final GetMutilResultListener<HomeTransactionListResp> listener)
	{
		RequestParams params = new RequestParams();
		params.put("BeginDate", BeginDate);
		params.put("EndDate", EndDate);
		params.put("SubType", SubType);
		params.put("AdminID", AdminID);
		params.put("LastId", LastId);
		params.put("MainType", MainType);
		// The page size is fixed at 20 for every call. LastId carries the position from which the
		// server continues the list.
		params.put("PageSize", "20");
		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/"
				+ "v1/business/transactionstat/getlist" + getParamString;
		// log the address without the token
		Log.i("ender", requestUrl.substring(0,
				requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try
				{
					String result, reason, lastid;
					result = response.get("result").toString();
					reason = response.get("reason").toString();
					// LastId is read before the result check, so a reply without it fails as a
					// parse error.
					lastid = response.get("LastId").toString();
					if (result.equalsIgnoreCase("0"))
					{
						JSONArray transactionJson = response
								.getJSONArray("TransactionArray");
						// TypeToken is needed here because List<HomeTransactionListResp> is
						// generic; a plain class literal would lose the element type.
						Type transactionType = new TypeToken<List<HomeTransactionListResp>>()
						{
						}.getType();
						List<HomeTransactionListResp> transaction = gson
								.fromJson(transactionJson.toString(),
										transactionType);
						// The totals sit in a separate "Transaction" object beside the array. Each
						// of its four keys must exist, or the whole reply is reported as a parse
						// error.
						JSONObject transactionTotalJson = response
								.getJSONObject("Transaction");
						String memberCash = transactionTotalJson.get(
								"member_cash").toString();
						String guestCash = transactionTotalJson.get(
								"guest_cash").toString();
						String memberAmount = transactionTotalJson.get(
								"member_balance").toString();
						String total = transactionTotalJson.get("all")
								.toString();
						if (transaction != null)
						{
							// The list's extra data is flattened into one comma-joined string in
							// the order lastid, member_cash, guest_cash, member_balance, all. For
							// example, 105, 30.5, 12, 8 and 50.5 give "105,30.5,12,8,50.5".
							String aParamsString = lastid + "," + memberCash
									+ "," + guestCash + "," + memberAmount
									+ "," + total;
							Log.i("transaction", "数据：" + aParamsString);
							if (!isInterrupt && listener != null)
								listener.onFinish(transaction, aParamsString);
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					// This parse-error text is written differently from the one in the other three
					// handlers, so callers matching on the message would see two variants.
					if (!isInterrupt && listener != null)
						listener.onFailed("json解析错误");
					else
						isInterrupt = false;
				}
			}

			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);

				// Failure handling matches the other methods: the shared flag is either consumed
				// here or the listener receives the network-failure string.
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				else
					isInterrupt = false;
			}

		});
	}

}
