/*
 * Calls the server's privacy endpoints to fetch the privacy settings, to set, reset and validate a
 * privacy password, and to save privacy options. Every method first reassigns the client field
 * from newClient and adds a form-encoded UTF-8 Content-Type header. It then posts to a URL
 * carrying the token query. A result of "0" calls onFinish with a localized string rather than
 * server data; the fetch and set calls also parse the returned privacy object into a PrivacyResp
 * and store it in preferences first. In this class isInterrupt only suppresses callbacks and is
 * never reset.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SettingPaymentService extends BaseService {
	public SettingPaymentService(Context context) {
		super(context);
	}

	/**
	 * Posts an empty parameter set; only the token query is appended to the URL.
	 */
	public void getPrivacyPwd(final GetOneRecordListener<String> listener) {
		// The client field is reassigned before addHeader, so the header goes onto the client
		// newClient returns rather than onto the one used by an earlier call.
		client = newClient();
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		RequestParams params = new RequestParams();
		String getParamString = "";
		try {
			// If FetchToken throws, the string stays empty and the request is sent to baseUrl with
			// nothing appended.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/privacy/getprivacy";
		String GET_PRIVACY_PWD_URL = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		client.post(GET_PRIVACY_PWD_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					// reason is read before result is checked, so a body without reason fails as a
					// parse error even when result is "0".
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						{
							// On success the "privacy" object must be present. getJSONObject
							// throws when it is missing, which lands in the catch and reports the
							// parse-error message.
							JSONObject admin_json = response
									.getJSONObject("privacy");
							// The TypeToken captures PrivacyResp so that Gson builds that class
							// from the object's JSON text.
							Type objectType = new TypeToken<PrivacyResp>() {
							}.getType();
							PrivacyResp privacys = gson.fromJson(
									admin_json.toString(), objectType);
							// The settings are saved before the interrupt check, so preferences
							// are updated even when the listener is not told.
							SharePreferenceHelper.savePrivacyResp(context,
									privacys);
							if (!isInterrupt) {
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(
													R.string.setting_psd_cancel_success));
								}
							}
						}

					} else {
						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(reason);
							}
						}

					}
				} catch (Exception ex) {
					if (!isInterrupt) {
						if (listener != null) {
							listener.onFailed("JSON解析错误");
						}
					}

				}
			}

			// Failures forward the library's errorResponse text unchanged, instead of the
			// localized network message the other services use.
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt) {
					if (listener != null) {
						listener.onFailed(errorResponse);
					}
				}

			}
		});
	}

	/**
	 * Posts the new password as pwd. A success response must carry the privacy object, which is
	 * parsed and stored exactly as in getPrivacyPwd before onFinish.
	 */
	public void settingPwd(String pwd, final GetOneRecordListener<String> listener) {
		client = newClient();
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		RequestParams params = new RequestParams();

		params.put("pwd", pwd);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/privacy/setpass";
		String SETTING_PWD_URL = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		client.post(SETTING_PWD_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						{
							JSONObject admin_json = response
									.getJSONObject("privacy");
							Type objectType = new TypeToken<PrivacyResp>() {
							}.getType();
							PrivacyResp privacys = gson.fromJson(
									admin_json.toString(), objectType);
							SharePreferenceHelper.savePrivacyResp(context,
									privacys);
							if (!isInterrupt) {
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(
													R.string.setting_psd_cancel_success));
								}
							}
						}

					} else {
						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(reason);
							}
						}

					}
				} catch (Exception ex) {

					if (!isInterrupt) {
						if (listener != null) {
							listener.onFailed("JSON解析错误");
						}
					}

				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt) {
					if (listener != null) {
						listener.onFailed(errorResponse);
					}
				}

			}
		});
	}

	/**
	 * Posts pwd to the reset endpoint. Success reads no payload and stores nothing; it only
	 * reports the setting_psd_cancel_success text, the same text the set and fetch calls use.
	 */
	public void delPwd(String pwd, final GetOneRecordListener<String> listener) {
		client = newClient();
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		RequestParams params = new RequestParams();

		params.put("pwd", pwd);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/privacy/resetpass";
		String SETTING_PWD_URL = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		client.post(SETTING_PWD_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						{
							if (!isInterrupt) {
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(
													R.string.setting_psd_cancel_success));
								}
							}
						}

					} else {

						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(reason);
							}
						}

					}
				} catch (Exception ex) {
					if (!isInterrupt) {
						if (listener != null) {
							listener.onFailed("JSON解析错误");
						}
					}

				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt) {
					if (listener != null) {
						listener.onFailed(errorResponse);
					}
				}

			}
		});
	}

	/**
	 * Posts pwd to the validation endpoint. Result "0" leads to onFinish with the valid_pwd text;
	 * any other result forwards the server's reason to onFailed.
	 */
	public void ValidPwd(String pwd, final GetOneRecordListener<String> listener) {
		client = newClient();
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		RequestParams params = new RequestParams();

		params.put("pwd", pwd);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/privacy/validpass";
		String SETTING_PWD_URL = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		client.post(SETTING_PWD_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						{

							if (!isInterrupt) {
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(R.string.valid_pwd));
								}
							}

						}

					} else {
						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(reason);
							}
						}

					}
				} catch (Exception ex) {
					if (!isInterrupt) {
						if (listener != null) {
							listener.onFailed("JSON解析错误");
						}
					}

				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt) {
					if (listener != null) {
						listener.onFailed(errorResponse);
					}
				}

			}
		});
	}

	/**
	 * The four option strings are sent as given, with no checking or conversion on the client
	 * side.
	 */
	public void ParvacySendPwd(String ShowPhone, String AllowEmailChange,
			String isforceuselocalsms, String NegativeBalance,
			final GetOneRecordListener<String> listener) {
		client = newClient();
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		RequestParams params = new RequestParams();
		// Keys differ from argument names: ShowPhone is posted as HiddenPhone and
		// isforceuselocalsms as ForceLocalSMS. Only the keys set here reach the server.
		params.put("AllowEmailChange", AllowEmailChange);
		params.put("HiddenPhone", ShowPhone);
		params.put("ForceLocalSMS", isforceuselocalsms);
		params.put("NegativeBalance", NegativeBalance);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/privacy/setprivacy";
		String SETTING_PRIVACY_URL = baseUrl + getParamString;
		Log.i("ender", baseUrl);
		client.post(SETTING_PRIVACY_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Success stores nothing locally. The listener only receives the parvacy_pwd
					// text.
					if (result.equalsIgnoreCase("0")) {
						{

							if (!isInterrupt) {
								if (listener != null) {
									listener.onFinish(context.getResources()
											.getString(R.string.parvacy_pwd));
								}
							}

						}

					} else {
						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(reason);
							}
						}

					}
				} catch (Exception ex) {
					if (!isInterrupt) {
						if (listener != null) {
							listener.onFailed("JSON解析错误");
						}
					}

				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				if (!isInterrupt) {
					if (listener != null) {
						listener.onFailed(errorResponse);
					}
				}

			}
		});
	}
}
