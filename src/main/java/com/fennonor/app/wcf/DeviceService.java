/*
 * Registers, unregisters and checks this device's push token with the server for the logged-in
 * admin, posting the admin id and a stored device id to token-suffixed endpoints. Each public
 * method reads login state and the admin from shared preferences and returns silently, with no
 * callback, when either is missing. Otherwise it fires an asynchronous POST through the inherited
 * client. Response handlers treat a "result" of "0" as success and report everything else,
 * including malformed JSON and network errors, through the listener's onFailed. The inherited
 * isInterrupt flag, when set, swallows one pending callback and is cleared by it.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class DeviceService extends BaseService {

	public DeviceService(Context _context) {
		super(_context);
	}
	/**
	 * 注册设备
	 * @param listener
	 */
	public void registerDeviceToken(final PostRecordResponseListener listener) {
		Log.i("device", "registerDeviceToken");
		// If the user is not logged in or no admin is stored, the call ends with no listener
		// callback at all, so callers cannot rely on onFinish or onFailed always arriving.
		if (!SharePreferenceHelper.IsLogin(context)) {
			return;
		}
		Admin admin = SharePreferenceHelper.GetAdmin(context);
		if (admin == null) {
			return;
		}
		String Adminid = admin.getAdminid();
		// The device id comes from the preference key mDeviceID. Unlike the other two methods,
		// this one also rejects an empty admin id or device id before sending.
		String IMEI =SharePreferenceHelper.getStringValue(context, "mDeviceID");
		Log.i("device", "Adminid:" + Adminid + ",IMEI:" + IMEI);
		if (Adminid == null || IMEI == null || StringUtils.isEmpty(Adminid)
				|| StringUtils.isEmpty(IMEI)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("MemberIDType", "adminid");
		params.put("objid", Adminid);
		params.put("pushtoken", IMEI);
		params.put("type", "5");
		String token = "";
		// Any exception while fetching the token is swallowed, and the request is still sent with
		// the token left as initialized.
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/pushtoken/regtoken" + token;
		// The token is stripped from the URL before logging, so only the endpoint is written to
		// the log.
		Log.i("ender", url.replace(token, ""));
		client.post(url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject _response) {
						super.onSuccess(statusCode, _response);
						Log.i("ender", _response.toString());
						try {
							// get throws when result or reason is absent, which lands in the catch
							// below and is reported as a parse error rather than a server failure.
							String result = _response.get("result").toString();
							String reason = _response.get("reason").toString();

							if (result.equalsIgnoreCase("0")) {
								// If an interrupt is pending, the listener is skipped and the flag
								// is reset, so one interrupt cancels exactly one response; the
								// same pattern repeats in every branch below.
								if (!isInterrupt) {
									if (listener != null) {
										listener.onFinish(context
												.getResources()
												.getString(R.string.registration_equipment_successfully));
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
						} catch (Exception e) {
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
						// Network-level failures ignore errorResponse and report a fixed localized
						// message instead.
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
	 * 注销设备
	 * @param listener
	 */
	public void unregisterDeviceToken(final PostRecordResponseListener listener) {
		if (!SharePreferenceHelper.IsLogin(context)) {
			return;
		}
		Admin admin = SharePreferenceHelper.GetAdmin(context);
		if (admin == null) {
			return;
		}
		String Adminid = admin.getAdminid();

		String IMEI =SharePreferenceHelper.getStringValue(context, "mDeviceID");
		Log.i("device", Adminid + "IMEI:" + IMEI);
		// Only null values are rejected here, so an empty admin id or device id is still posted.
		if (Adminid == null || IMEI == null) {
			return;
		}
		RequestParams params = new RequestParams();
		// Unregistering sends just the id type and the admin id, without the push token or type
		// fields used by register and check.
		params.put("MemberIDType", "adminid");
		params.put("objid", Adminid);
		String token = "";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/pushtoken/unregtoken" + token;
		Log.i("ender", url.replace(token, ""));
		client.post(url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject _response) {
						super.onSuccess(statusCode, _response);
						Log.i("ender", _response.toString());
						try {
							String result = _response.get("result").toString();
							String reason = _response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {

								if (!isInterrupt && listener != null) {
									listener.onFinish("注册设备成功");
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
					public void onFailure(Throwable e, String errorResponse) {
						super.onFailure(e, errorResponse);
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
	 * 检查设备是否注册过
	 * @param listener
	 */
	public void checkDevice(final PostRecordResponseListener listener) {
		if (!SharePreferenceHelper.IsLogin(context)) {
			return;
		}
		Admin admin = SharePreferenceHelper.GetAdmin(context);
		if (admin == null) {
			return;
		}
		String Adminid = admin.getAdminid();
		String IMEI =SharePreferenceHelper.getStringValue(context, "mDeviceID");
		Log.i("device", Adminid + "IMEI:" + IMEI);
		if (Adminid == null || IMEI == null) {
			return;
		}
		// The check request sends the same four fields as register.
		RequestParams params = new RequestParams();
		params.put("MemberIDType", "adminid");
		params.put("objid", Adminid);
		params.put("pushtoken", IMEI);
		params.put("type", "5");
		String token = "";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String url = "https://api.cardapp.example/v1/pushtoken/checktoken" + token;
		Log.i("ender", url.replace(token, ""));
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject _response) {
				super.onSuccess(statusCode, _response);
				Log.i("ender", _response.toString());
				try {
					String result = _response.get("result").toString();
					String reason = _response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Success also requires field r to equal "1". Any other r value is
						// reported as a failure with the server's reason, and a missing r throws
						// into the parse-error branch.
						String r = _response.getString("r");
						if (r != null) {
							if (r.equalsIgnoreCase("1")) {
								if (!isInterrupt && listener != null) {
									listener.onFinish("设备重复登录");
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
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				// As in the other handlers, a pending interrupt suppresses this failure callback
				// and is consumed by it.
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
