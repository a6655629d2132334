/*
 * Sends card-member transaction requests by HTTP POST and hands the parsed replies to listener
 * callbacks: cancellations, money and points deposits, deductions, a full checkout submission and
 * paged history queries. Each public method builds form parameters, appends the token from
 * TokenHelper to a fixed endpoint URL and posts through the inherited client, and the reply
 * arrives later in an anonymous JsonHttpResponseHandler. In every reply a "result" of "0" means
 * success and "reason" carries the server's message, and bodies are parsed with the inherited Gson
 * instance. Every callback passes the same gate: when isInterrupt is set or the listener is null,
 * nothing is reported and the flag is cleared instead. The two cancel methods also write the
 * returned points and amounts back into the stored member record.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.MemberCardCancelTransactionResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.SMSMessageResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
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

/**
 * 交易记录Service
 * */
public class TransactionService extends BaseService {
	/**
	 * Created lazily by the two cancel methods on their first successful reply and then reused, so
	 * a service that never cancels never builds a MemberBLL.
	 */
	private MemberBLL memberBLL;

	/**
	 * The context goes up to BaseService; this class later uses it for the token lookup, string
	 * resources and the MemberBLL.
	 */
	public TransactionService(Context context) {
		super(context);
	}
	/**
	 * 取消交易
	 * */
	public void cancelTransactionToMember(String tid,
			final PostRecordResponseListener listener) {

		// Only the transaction id goes in the form body; the token travels in the URL instead.
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		String getParamString = "";
		// A failed token lookup is swallowed, so the request still goes out with no token
		// appended, and the server's reply then decides the outcome.
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/cardmember/"
				+ "canceltransactionv3" + getParamString;

		// The token text is cut out of the URL before logging so it does not reach the log.
		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				// Both "result" and "reason" must exist even on success; a missing key throws here
				// and the catch below reports it as a JSON parse error.
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// A reply without cardinfo still counts as success: it takes the else
						// branch and reports the no-member message without touching stored data.
						if (response.has("cardinfo")) {
							JSONObject json = response
									.getJSONObject("cardinfo");
							Type type = new TypeToken<MemberCardCancelTransactionResp>() {
							}.getType();

							MemberCardCancelTransactionResp member = gson
									.fromJson(json.toString(), type);

							if (member != null) {
								// The listener is told first and the stored record is updated
								// afterwards; if the callback is suppressed by isInterrupt or a
								// null listener, the stored points and amounts are not updated
								// either.
								if (!isInterrupt && listener != null) {
									listener.onFinish(context.getResources().getString(R.string.transaction_cancelled_successfully));

									if(memberBLL == null){
										memberBLL = new MemberBLL(context);
									}
									
									// Looked up by card number; when the card is not stored,
									// nothing is saved and no record is created. Example: cardinfo
									// reports points 120 and amounts 35.5 for a stored card, those
									// two values overwrite the stored ones and the record is
									// saved.
									SyncMember localsyncMember = memberBLL
											.getMemberDetail(member.getCardnum());

									if (localsyncMember != null) {
										localsyncMember.setPoints(member
												.getPoints());
										localsyncMember.setAmounts(member
												.getAmounts());

										memberBLL.saveMember(localsyncMember);

									}

								} else {
									// Suppressed callback: clearing the flag means only this one
									// reply is swallowed, and the next reply reports normally
									// unless the flag is set again.
									isInterrupt = false;
								}
							} else {
								if (!isInterrupt && listener != null) {
									listener.onFailed(reason);
								} else {
									isInterrupt = false;
								}
							}
						}else{
							if (!isInterrupt && listener != null) {
								listener.onFinish(context.getResources().getString(R.string.nomember_transaction_cancelled));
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
				} catch (Exception ex) {
					// Any exception in the try block lands here, including one thrown by onFinish
					// or by the stored-record update, and each is reported as a JSON parse error.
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
				// Transport or HTTP failure: no server reason is available, so a generic network
				// message from resources is reported.
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/**
	 * 取消积分交易
	 * */
	public void cancelPointsTransactionToMember(String tid,
			final PostRecordResponseListener listener) {

		// Same request shape as cancelTransactionToMember, but posted to the points-transaction
		// endpoint.
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/pointstransaction/"
				+ "canceltransaction" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						// Unlike the money cancel, cardinfo is required here: a success reply
						// without it throws and ends as a JSON parse error rather than a no-member
						// message.
						JSONObject json = response.getJSONObject("cardinfo");
						Type type = new TypeToken<MemberCardCancelTransactionResp>() {
						}.getType();

						MemberCardCancelTransactionResp member = gson.fromJson(
								json.toString(), type);

						if (member != null) {
							// Same order as the money cancel: the listener hears of success before
							// the stored points and amounts are overwritten, and a suppressed
							// callback skips that update.
							if (!isInterrupt && listener != null) {
								listener.onFinish(context.getResources().getString(R.string.integral_transaction_cancelled));
								
								if(memberBLL==null){
									memberBLL = new MemberBLL(context);
								}
								
								SyncMember localsyncMember = memberBLL
										.getMemberDetail(member.getCardnum());
								if (localsyncMember != null) {
									localsyncMember.setPoints(member.getPoints());
									localsyncMember.setAmounts(member
											.getAmounts());
									memberBLL.saveMember(localsyncMember);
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

				} catch (Exception ex) {
					// Exceptions from the listener or the stored-record update also end here and
					// are reported as a parse error.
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
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/**
	 * 充值
	 * */
	public void addMoneyToMember(String ObjectID, String MemberType,
			String Amount, String Memo, String Adminid,
			final GetOneRecordListener<SMSCardMemberResp> listener) {

		// All five values are sent as given, without checks; Amount stays a string, so its format
		// is whatever the caller passes.
		RequestParams params = new RequestParams();
		params.put("ObjectID", ObjectID);
		params.put("MemberType", MemberType);
		params.put("Amount", Amount);
		params.put("Memo", Memo);
		params.put("Adminid", Adminid);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/cardmember/"
				+ "depositcard" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// On success the card is wrapped together with an optional SMS message so
						// the caller gets both in one object.
						SMSCardMemberResp smsCardMemberResp = new SMSCardMemberResp();

						// "Card" is required: if it is absent, getJSONObject throws and the reply
						// is reported as a parse error.
						JSONObject json = response.getJSONObject("Card");
						Type type = new TypeToken<CardMemberResp>() {
						}.getType();

						CardMemberResp member = gson.fromJson(json.toString(),
								type);
						smsCardMemberResp.setCardMemberResp(member);

						// The SMS part is parsed only when present and its text is longer than
						// five characters; an empty object "{}" has length 2 and is skipped,
						// leaving the wrapper's SMS field unset.
						if (!response.isNull("SMSMessage")
								&& response.getString("SMSMessage").length() > 5) {
							JSONObject SMSMessagejson = response
									.getJSONObject("SMSMessage");
							Type SMSMessageResptype = new TypeToken<SMSMessageResp>() {
							}.getType();

							SMSMessageResp SMSMessageRespresp = gson.fromJson(
									SMSMessagejson.toString(),
									SMSMessageResptype);
							smsCardMemberResp
									.setSmsMessageResp(SMSMessageRespresp);

						}

						// Only the card decides the outcome; a missing SMS message does not turn
						// success into failure.
						if (member != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(smsCardMemberResp);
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

				} catch (Exception ex) {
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
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/**
	 * 积分充值
	 * */
	public void addPointsToMember(String ObjectID, String MemberType,
			String Amount, String Memo, String Adminid,
			final GetOneRecordListener<CardMemberResp> listener) {

		// Same form fields as addMoneyToMember, posted to the points deposit endpoint; the
		// listener gets the bare card rather than a wrapper.
		RequestParams params = new RequestParams();
		params.put("ObjectID", ObjectID);
		params.put("MemberType", MemberType);
		params.put("Amount", Amount);
		params.put("Memo", Memo);
		params.put("Adminid", Adminid);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1"
				+ "/business/pointstransaction/depositcard" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Card is required here too, and this path has no SMS handling.
						JSONObject json = response.getJSONObject("Card");
						Type type = new TypeToken<CardMemberResp>() {
						}.getType();

						CardMemberResp member = gson.fromJson(json.toString(),
								type);

						if (member != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(member);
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

				} catch (Exception ex) {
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
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/**
	 * 扣款
	 * */
	public void reduceMoneyFromMember(String ObjectID, String MemberType,
			String TransactionType, String Amount, String Memo,
			String Adminid, String CouponSN,
			final GetOneRecordListener<CardMemberResp> listener) {
		// TransactionType is forwarded as given; this class does not check its value.
		RequestParams params = new RequestParams();
		params.put("ObjectID", ObjectID);
		params.put("MemberType", MemberType);
		params.put("TransactionType", TransactionType);
		params.put("Amount", Amount);
		params.put("Memo", Memo);
		params.put("Adminid", Adminid);
		// The coupon field is left out entirely when null or empty, so the request carries no
		// CouponSN key rather than an empty one.
		if (CouponSN != null && CouponSN.length() > 0) {
			params.put("CouponSN", CouponSN);
		}

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/cardmember/"
				+ "clienttransaction" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Same reply handling as addPointsToMember: result "0" plus a parsable
						// Card gives onFinish with the card, and a missing Card ends as a parse
						// error.
						JSONObject json = response.getJSONObject("Card");
						Type type = new TypeToken<CardMemberResp>() {
						}.getType();
						CardMemberResp member = gson.fromJson(json.toString(),
								type);

						if (member != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(member);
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

				} catch (Exception ex) {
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
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/**
	 * Submits a full checkout whose amounts the caller has already computed; this method does no
	 * arithmetic and sends each as given. Its listener takes a second argument on failure: the
	 * server's result code, or "9000" for local parse and network failures, so callers can tell
	 * server rejections from local ones.
	 */
	public void submitTransactionV3(String MemberType, String ObjectID,
			String Adminid, String Memo, String Amount, String NeedPay,
			String UserBalance, String ChargeAmount, String SavingAmount,
			String Discount, String DiscountAmount, String IsRate, String Rate,
			String RateAmount, String CouponSN, double couponAmount,String mobile,
			final GetOneRecordCodeListenr<SMSCardMemberResp> listener) {
		RequestParams params = new RequestParams();
		params.put("MemberType", MemberType);
		params.put("ObjectID", ObjectID);
		params.put("Adminid", Adminid);
		params.put("Memo", Memo);
		params.put("Amount", Amount);
		params.put("NeedPay", NeedPay);
		params.put("UserBalance", UserBalance);
		params.put("ChargeAmount", ChargeAmount);
		params.put("SavingAmount", SavingAmount);
		params.put("Discount", Discount);
		params.put("DiscountAmount", DiscountAmount);
		params.put("IsRate", IsRate);
		params.put("Rate", Rate);
		params.put("RateAmount", RateAmount);

		// Unlike reduceMoneyFromMember, CouponSN is always put, even when it is null or empty.
		params.put("CouponSN", CouponSN);
		// The double becomes text by string concatenation: 12.5 is sent as "12.5" and 10 as
		// "10.0".
		params.put("CouponAmount",couponAmount+"");
		
		params.put("Mobile", mobile);
			
		// Logs every request field, mobile number included, in plain text.
		Log.i("~~~~submitTransactionV3", "MemberType = "+MemberType+", ObjectID = "+ObjectID
				+", Adminid = "+Adminid+", Memo = "+Memo+", Amount = "+Amount
				+", UserBalance = "+UserBalance+", ChargeAmount = "+ChargeAmount+
				", SavingAmount = "+SavingAmount+", Discount = "+Discount+
				", DiscountAmount = "+DiscountAmount+", IsRate = "+IsRate+", Rate = "+Rate
				+", RateAmount = "+RateAmount+", CouponSN = "+CouponSN+", CouponAmount = "+couponAmount+", mobile = "+mobile);
		
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/cardmember/"
				+ "clienttransactionv3" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						
						SMSCardMemberResp smsCardMemberResp = new SMSCardMemberResp();
						
						// Card is optional on this path: it is parsed only when present and its
						// text exceeds five characters; otherwise the wrapper's card stays unset
						// and success is still reported.
						if(!response.isNull("Card") && response.getString("Card").length() > 5){
							JSONObject json = response.getJSONObject("Card");
							Type type = new TypeToken<CardMemberResp>() {
							}.getType();
							CardMemberResp member = gson.fromJson(json.toString(),
									type);
							
							smsCardMemberResp.setCardMemberResp(member);
							Log.i("member~~~~", "~~~~~~~~~"+member);
							
						}
						
						// Same length rule as for Card; an empty object "{}" is skipped.
						if(!response.isNull("SMSMessage") && response.getString("SMSMessage").length() > 5){
							JSONObject SMSMessagejson = response.getJSONObject("SMSMessage");
							Type SMSMessageResptype = new TypeToken<SMSMessageResp>() {
							}.getType();
							
							SMSMessageResp SMSMessageRespresp = gson.fromJson(
									SMSMessagejson.toString(),
									SMSMessageResptype);
							smsCardMemberResp
									.setSmsMessageResp(SMSMessageRespresp);
						}
						
						// The tid is kept only when its text is longer than one character: "42" is
						// stored, while a single-character value such as "0" is dropped.
						if(!response.isNull("tid") && response.getString("tid").length() > 1){
							String tid = response.get("tid").toString();
							smsCardMemberResp.setTid(tid);
						}
						

						// Success is reported whatever optional parts were present, so callers
						// must check the wrapper for a missing card, SMS message or tid.
						if (!isInterrupt && listener != null) {
							listener.onFinish(smsCardMemberResp);
						} else {
							isInterrupt = false;
						}
					} else {
						if (!isInterrupt && listener != null) {
							// The raw result code travels with the reason so callers can branch on
							// specific non-zero codes.
							listener.onFailed(reason,result);
						} else {
							isInterrupt = false;
						}
					}

				} catch (Exception ex) {
					// Only this handler prints the stack trace before reporting the parse error.
					ex.printStackTrace();
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误","9000");
					} else {
						isInterrupt = false;
					}

				}

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt && listener != null) {
					// Network failures share the local code "9000" with parse errors, so callers
					// cannot tell the two apart by code.
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed),"9000");
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/**
	 * 获取交易记录
	 * */
	public void getTransactionList(String MemberType, String MainType,
			String CID, String Adminid, String last_id,
			String LastUpdateTime, String PageSize,
			final GetListListener<TransResp> listener) {

		// Paging input: last_id and LastUpdateTime come from the previous page's reply and, like
		// PageSize, are passed through unchanged as strings.
		RequestParams params = new RequestParams();
		params.put("MemberType", MemberType);
		params.put("MainType", MainType);
		params.put("CID", CID);
		params.put("Adminid", Adminid);
		params.put("last_id", last_id);
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("PageSize", PageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/cardmember/"
				+ "gettransactionlogv3" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// TransactionArray, last_datetime and last_id are all required; a missing
						// one throws and ends as a parse error.
						JSONArray json = response
								.getJSONArray("TransactionArray");

						String lasttime = response.get("last_datetime")
								.toString();

						String lastid = response.get("last_id").toString();

						// A TypeToken keeps the List element type at runtime so Gson builds
						// TransResp items instead of plain maps.
						Type type = new TypeToken<List<TransResp>>() {
						}.getType(); // 用于泛型解析

						List<TransResp> transactions = gson.fromJson(
								json.toString(), type);

						if (transactions != null) {
							if (!isInterrupt && listener != null) {
								// The cursor values go back to the listener with the rows so it
								// can send them as last_id and LastUpdateTime for the next page.
								listener.onFinish(transactions, lasttime,
										lastid);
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

				} catch (Exception ex) {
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
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/**
	 * 获取积分交易记录
	 * */
	public void getTransactionPointsList(String MemberType, String MainType,
			String CID, String Adminid, String last_id,
			String LastUpdateTime, String PageSize,
			final GetListListener<HomePointsListResp> listener) {

		// Same paging fields as getTransactionList, posted to the points transaction list
		// endpoint.
		RequestParams params = new RequestParams();
		params.put("MemberType", MemberType);
		params.put("MainType", MainType);
		params.put("CID", CID);
		params.put("Adminid", Adminid);
		params.put("last_id", last_id);
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("PageSize", PageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		final String requestUrl = "https://api.cardhost.example/v1/business/pointstransaction/"
				+ "trslistbycid" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Here the rows sit under "data" rather than TransactionArray; the cursor
						// keys are the same.
						JSONArray json = response.getJSONArray("data");

						String lasttime = response.get("last_datetime")
								.toString();

						String lastid = response.get("last_id").toString();

						Type type = new TypeToken<List<HomePointsListResp>>() {
						}.getType(); // 用于泛型解析

						List<HomePointsListResp> pointsTransactions = gson
								.fromJson(json.toString(), type);

						// An empty array parses to an empty list, which is still reported through
						// onFinish rather than as a failure.
						if (pointsTransactions != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(pointsTransactions,
										lasttime, lastid);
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

				} catch (Exception ex) {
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
				// As in every method here, a transport failure reports the generic network message
				// and never the server's reason.
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

}
