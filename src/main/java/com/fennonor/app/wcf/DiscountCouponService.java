/*
 * Wraps each business coupon endpoint in one asynchronous method: the method packs its arguments
 * into RequestParams, appends the token from TokenHelper to a fixed endpoint address, and posts
 * through the inherited client. Each reply lands in an anonymous JsonHttpResponseHandler that
 * reads the "result" and "reason" fields and treats result "0" as success. Payloads are mapped to
 * entity classes with the inherited gson, and the outcome goes to the caller's listener through
 * onFinish or onFailed. Every handler shares the inherited isInterrupt flag. When the flag is set,
 * or the listener is null, the outcome is dropped and the flag is cleared, so the caller hears
 * nothing of that reply.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AleadySendCouponDetailsResp;
import com.fennonor.app.entity.AleadySendCouponResp;
import com.fennonor.app.entity.DiscountCouponInfoResp;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.TicketCouponInfoResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券相关接口
 * 
 */
public class DiscountCouponService extends BaseService {
	/**
	 * Passes the context to the base class; the handlers below read it for string resources, and
	 * TokenHelper uses it to build the token.
	 */
	public DiscountCouponService(Context context) {
		super(context);
	}

	/**
	 * 增加优惠券
	 * 
	 * @param title
	 * @param contents
	 * @param imageurl
	 * @param listener
	 */
	public void addDiscountCoupon(String title, String startTime,
			String endTime, String nums, String contents, String imageurl,
			String isalliance, String replaceString, String indateString,
			final PostRecordResponseListener listener) {
		// Builds the form body with each argument under the server's key as given: replaceString
		// travels as "amount" and indateString as "expire". No value is checked or trimmed here.
		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("start_date", startTime);
		params.put("end_date", endTime);
		params.put("nums", nums);
		params.put("contents", contents);
		params.put("amount", replaceString);
		params.put("expire", indateString);
		params.put("isalliance", isalliance);
		System.out.println("==============>>>>" + isalliance);
		// The image field takes one of two forms. When StringUtils accepts imageurl as an image
		// path it is sent as a file part; otherwise it is sent as an empty text value.
		try {
			if (StringUtils.isImageUrl(imageurl)) {
				File file = new File(imageurl);
				// RequestParams.put with a File throws FileNotFoundException when the file does
				// not exist. The empty catch then leaves "imageurl" out of the request altogether,
				// and the post still goes ahead.
				params.put("imageurl", file);

			} else {
				params.put("imageurl", "");
			}
		} catch (FileNotFoundException e1) {
		}
		// Starts empty so that a failing FetchToken leaves the address without a token suffix and
		// the request is still sent.
		String getParamString = "";
		try {
			// FetchToken may throw any Exception, and all of them are swallowed; the same
			// fall-back to an empty suffix is repeated in every method below.
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		// The token string is joined straight onto the path with no separator added here, so any
		// query syntax has to come from FetchToken itself.
		String requestUrl = "https://api.coupons.example/v1/business/coupon/addv3"
				+ getParamString;
		// 日志中不输出令牌
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		// client.post returns at once. The handler methods run later, when the reply or a failure
		// arrives, and by then isInterrupt may have been changed by other code.
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The whole reply is logged before parsing, so server reasons for failures also
				// appear in the log.
				Log.i("CouponService", response.toString());

				try {
					// response.get throws JSONException when "result" or "reason" is missing,
					// which jumps to the catch and its fixed parse-error message. toString turns a
					// numeric 0 into "0", so both the number and the string count as success.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					// Success is only the exact value "0"; any other result, such as "1" or "-1",
					// goes to onFailed with the server's reason text.
					if (result.equalsIgnoreCase("0")) {
						// The listener is told only when no interrupt is pending. With a null
						// listener the else branch runs too, which clears isInterrupt even if it
						// was never set.
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources()
									.getString(R.string.add_coupons_success));
						} else {
							// 如果isInterrupt是真，那么还原为假
							isInterrupt = false;
						}
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// Any exception in the try block ends here, whether from a missing field or
					// from the listener's own onFinish. In the second case the listener gets
					// onFailed after onFinish for the same reply.
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				} else {
					// Clearing the flag here uses up the pending interrupt, just as in the success
					// path.
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * 获取优惠券列表
	 * 
	 * @param LastUpdateTime
	 *            最后更新时间
	 * @param last_id
	 *            最后id
	 * @param pageSize
	 *            分页大小
	 * @param listener
	 */
	public void getDiscountCouponList(String LastUpdateTime, String last_id,
			String pageSize,
			final GetListListener<DiscountCouponListResp> listener) {

		// Paging inputs for the coupon list, with the capitalised keys this endpoint uses.
		// LastUpdateTime and last_id act as cursors and PageSize sets the page length; onFinish
		// below returns new cursor values from the reply.
		RequestParams params = new RequestParams();
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("last_id", last_id);
		params.put("PageSize", pageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/getlist"
				+ getParamString;
		// Only the token text is removed from the log line; with an empty token, replacing "" by
		// "" leaves the address unchanged.
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// On success the reply must hold a "List" array plus "last_datetime" and
						// "last_id". If any of them is missing, getJSONArray or get throws and the
						// caller gets the parse-error message instead of the list.
						JSONArray msgJson = response.getJSONArray("List");
						String lasttime = response.get("last_datetime")
								.toString();
						String lastid = response.get("last_id").toString();
						// The anonymous TypeToken subclass keeps the generic element type at
						// runtime, so gson builds DiscountCouponListResp objects rather than maps.
						// An empty array yields an empty list, which is still passed to onFinish.
						Type msgType = new TypeToken<List<DiscountCouponListResp>>() {
						}.getType();
						List<DiscountCouponListResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);
						if (msgs != null) {
							Log.i("CouponService", lasttime);
							// isInterrupt is one flag for the whole service object. If several
							// requests are in flight, the first reply to reach any handler after
							// the flag is set uses it up, whichever request it was meant for.
							if (!isInterrupt && listener != null) {
								Log.i("CouponService", lastid);
								// Hands over the page with last_datetime as the second argument
								// and last_id as the third, the order GetListListener.onFinish
								// receives them in.
								listener.onFinish(msgs, lasttime, lastid);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 查询单张优惠券信息
	 * 
	 * @param SN
	 * @param listener
	 */
	public void getSingleDiscountCouponInfo1(String SN,
			final GetOneRecordListener<DiscountCouponInfoResp> listener) {

		// The coupon is looked up by its serial number under the key "sn"; nothing checks SN for
		// null or empty before posting.
		RequestParams params = new RequestParams();
		params.put("sn", SN);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/getsninfo"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// The record sits under "info". getJSONObject throws when that key is
						// missing or is not an object, which ends in the parse-error message.
						JSONObject msgJson = response.getJSONObject("info");
						// gson fills DiscountCouponInfoResp from the info object and leaves fields
						// that have no matching key untouched.
						Type msgType = new TypeToken<DiscountCouponInfoResp>() {
						}.getType();
						DiscountCouponInfoResp msgs = gson.fromJson(
								msgJson.toString(), msgType);
						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(msgs);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 查询单张优惠券信息
	 * 
	 * @param biz_coupon_id
	 * @param listener
	 */
	public void getDiscountCouponInfo(String biz_coupon_id,
			final GetOneRecordListener<DiscountCouponInfoResp> listener) {

		// Looks the coupon up by biz_coupon_id rather than by serial number. The reply is parsed
		// as in getSingleDiscountCouponInfo1, from the "info" object into DiscountCouponInfoResp.
		RequestParams params = new RequestParams();
		params.put("biz_coupon_id", biz_coupon_id);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/getinfo"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONObject msgJson = response.getJSONObject("info");
						Type msgType = new TypeToken<DiscountCouponInfoResp>() {
						}.getType();
						DiscountCouponInfoResp msgs = gson.fromJson(
								msgJson.toString(), msgType);
						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(msgs);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						// Unlike the other handlers, this one prints the stack trace before
						// reporting the parse error, and only when the listener will be told.
						e.printStackTrace();
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 核对优惠券
	 * 
	 * @param SN
	 * @param listener
	 */
	public void checkDiscountCoupon(String SN,
			final PostRecordResponseListener listener) {

		// Validity is decided by the server; this method only turns the reply's "valid" code into
		// a message for the listener.
		RequestParams params = new RequestParams();
		params.put("sn", SN);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/check"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// "valid" is read before result is tested. A reply without it fails to parse
					// even when result is not "0", and the caller then gets the parse-error
					// message rather than the server's reason.
					String valid = response.get("valid").toString();
					if (result.equalsIgnoreCase("0")) {
						// Codes map as follows: "0" gives onFailed with the invalid-coupon text
						// and "1" is the only code that reaches onFinish. "9" and "10" give the
						// not-started and expired texts, and any other value, for example "2",
						// gives onFailed with the reason.
						if ("0".equalsIgnoreCase(valid)) {
							if (!isInterrupt && listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.invalid_coupon));
							} else {
								isInterrupt = false;
							}
						} else if ("1".equalsIgnoreCase(valid)) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(context.getResources()
										.getString(R.string.valid_coupon));
							} else {
								isInterrupt = false;
							}
						} else if ("9".equalsIgnoreCase(valid)) {
							if (!isInterrupt && listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.coupon_nostart));
							} else {
								isInterrupt = false;
							}
						} else if ("10".equalsIgnoreCase(valid)) {
							if (!isInterrupt && listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.coupon_expired));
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 删除优惠券
	 * 
	 * @param biz_coupon_id
	 * @param listener
	 */
	public void removeDiscountCoupon(String biz_coupon_id,
			final PostRecordResponseListener listener) {

		// Deletion is keyed by biz_coupon_id. On result "0" the listener gets the delete_success
		// resource text, not anything taken from the reply.
		RequestParams params = new RequestParams();
		params.put("biz_coupon_id", biz_coupon_id);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/remove"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources()
									.getString(R.string.delete_success));
						} else {
							// 如果isInterrupt是真，那么还原为假
							isInterrupt = false;
						}
					} else {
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

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 发放优惠券
	 * 
	 * @param biz_coupon_id
	 * @param nums
	 * @param cardnumlist
	 * @param listener
	 */
	public void sendDiscountCoupon(String biz_coupon_id, String nums,
			String cardnumlist, final PostRecordResponseListener listener) {

		// cardnumlist is sent as one string, so any list of several card numbers must already be
		// in the server's own format; nums is sent beside it unchanged.
		RequestParams params = new RequestParams();
		params.put("biz_coupon_id", biz_coupon_id);
		params.put("nums", nums);
		params.put("cardnumlist", cardnumlist);
		Log.i("CouponService", "biz_coupon_id = " + biz_coupon_id + " nums = " + nums
				+ " cardnumlist = " + cardnumlist);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/push"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// The success text comes from resources; apart from result and reason,
							// the reply body is ignored.
							listener.onFinish(context.getResources()
									.getString(R.string.send_coupon_success));
						} else {
							// 如果isInterrupt是真，那么还原为假
							isInterrupt = false;
						}
					} else {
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

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 获取已发放的优惠券用户列表
	 * 
	 * @param biz_coupon_id
	 *            对应优惠券id
	 * @param last_id
	 *            最后id
	 * @param pageSize
	 *            分页大小
	 * @param listener
	 */
	public void getAleardySendCouponList(String biz_coupon_id, String last_id,
			String pageSize,
			final GetListListener<AleadySendCouponResp> listener) {

		// This endpoint takes "page_size" in lower case, unlike "PageSize" in
		// getDiscountCouponList, and has only an id cursor.
		RequestParams params = new RequestParams();
		params.put("biz_coupon_id", biz_coupon_id);
		params.put("last_id", last_id);
		params.put("page_size", pageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/getinfo2"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Users are read from the "user" array, and only last_id is taken as a
						// cursor because this reply carries no time cursor.
						JSONArray msgJson = response.getJSONArray("user");
						String lastid = response.get("last_id").toString();
						Type msgType = new TypeToken<List<AleadySendCouponResp>>() {
						}.getType();
						List<AleadySendCouponResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);
						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								Log.i("CouponService", lastid);
								// An empty string fills the time-cursor slot of onFinish, so a
								// caller reading that argument gets "" from this method.
								listener.onFinish(msgs, "", lastid);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 获取已发放的优惠券用户明细列表
	 * 
	 * @param biz_coupon_id
	 *            对应优惠券id
	 * @param cid
	 * @param last_id
	 *            最后id
	 * @param pageSize
	 *            分页大小
	 * @param last_updatetime
	 *            最后更新时间
	 * @param listener
	 */
	public void getAleardySendCouponDetailsList(String biz_coupon_id,String cid, String last_id,
			String pageSize,String last_updatetime,
			final GetListListener<AleadySendCouponDetailsResp> listener) {

		// Sends two cursors, last_id and last_updatetime, plus cid to narrow the list; all five
		// values go as strings with no checks.
		RequestParams params = new RequestParams();
		params.put("biz_coupon_id", biz_coupon_id);
		params.put("cid", cid);
		params.put("last_id", last_id);
		params.put("page_size", pageSize);
		params.put("last_updatetime", last_updatetime);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/getpushmember"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONArray msgJson = response.getJSONArray("user");
						String lastid = response.get("last_id").toString();
						// This local shadows the method parameter of the same name, so onFinish
						// gets the server's new time rather than the value that was sent.
						String last_updatetime = response.get("last_updatetime").toString();
						Type msgType = new TypeToken<List<AleadySendCouponDetailsResp>>() {
						}.getType();
						List<AleadySendCouponDetailsResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);
						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								Log.i("CouponService", lastid);
								// The time cursor goes second and last_id third, the same order as
								// in getDiscountCouponList.
								listener.onFinish(msgs, last_updatetime, lastid);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 停用优惠券
	 * 
	 * @param biz_coupon_id
	 * @param Status
	 * @param listener
	 */
	public void getUpdateCoupon(String biz_coupon_id, String Status,
			final PostRecordResponseListener listener) {

		// The id is sent under "CouponID" and Status is passed through as given; the meaning of
		// each status value rests with the server.
		RequestParams params = new RequestParams();
		params.put("CouponID", biz_coupon_id);
		params.put("Status", Status);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/update"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// The success message is a fixed text saying the coupon has been
							// disabled, whatever Status was sent.
							listener.onFinish("已停用该优惠券！");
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 扫码查询优惠券信息
	 * 
	 * @param SN
	 * @param listener
	 */
	public void getScanDiscountCouponInfo(String SN,
			final GetOneRecordListener<TicketCouponInfoResp> listener) {

		// Looks the coupon up by serial number as getSingleDiscountCouponInfo1 does, but on the
		// scan endpoint. The payload sits under "CouponInfo" and maps to TicketCouponInfoResp
		// instead.
		RequestParams params = new RequestParams();
		params.put("sn", SN);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/getinfo4scan"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// getJSONObject throws when "CouponInfo" is absent, so a success reply
						// without it is reported as a parse error.
						JSONObject msgJson = response.getJSONObject("CouponInfo");
						Type msgType = new TypeToken<TicketCouponInfoResp>() {
						}.getType();
						TicketCouponInfoResp msgs = gson.fromJson(
								msgJson.toString(), msgType);
						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(msgs);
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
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
	 * 扫码检票
	 * 
	 * @param SN
	 * @param cid
	 * @param listener
	 */
	public void checkInCoupon(String SN,String cid,
			final PostRecordResponseListener listener) {

		// Both cid and sn go in the body; the order of the puts does not matter because
		// RequestParams keys values by name.
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		params.put("sn", SN);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.coupons.example/v1/business/coupon/checkin"
				+ getParamString;
		Log.i("CouponService", requestUrl.replace(String.valueOf(getParamString), ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("CouponService", response.toString());

				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// A fixed text saying the check-in succeeded is passed, and nothing
							// from the reply reaches onFinish.
							listener.onFinish("已检票成功！");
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				// As in every method here, a network failure is reported with the same resource
				// text, so the caller cannot tell a timeout from an error status.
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
