/*
 * Asks the server to email either a day's report or a backup to the address stored for the shop.
 * Each method reads the shop from preferences and checks its email, then posts form fields with
 * the shared client to a URL that carries the token query. It answers the listener once, from the
 * asynchronous callback. The two methods differ in endpoint, in the extra day and adminid fields,
 * and in how strictly they validate. Both consult the shared isInterrupt flag: when it is set, the
 * outcome is dropped and the flag is cleared, so one interruption swallows exactly one result.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SendMailService extends BaseService {
	public SendMailService(Context context) {
		super(context);
	}

	/**
	 * Returns without any listener call when no shop or no admin is stored. The admin is needed
	 * only for its adminid field.
	 */
	public void SendReport(String day, String subject, String content,
			final PostRecordResponseListener listener) {
		Shop shop = SharePreferenceHelper.GetShop(context);
		Admin admin = SharePreferenceHelper.GetAdmin(context);
		if (shop == null)
			return;
		if (admin == null)
			return;
		String email = shop.getEmail();
		// An empty address is reported through onFailed with a localized prompt and nothing is
		// posted. A non-empty but malformed address is rejected by checkEmail next.
		if (StringUtils.isEmpty(email)) {
			if (listener != null) {
				listener.onFailed(context.getResources().getString(
						R.string.emailisnull_setting_eamiladdtess));
			}
			Log.e("Send", "Email" + email);
			return;
		}
		if (!StringUtils.checkEmail(email)) {
			if (listener != null) {
				listener.onFailed(context.getResources().getString(
						R.string.emailaddress_illegal));
			}
			return;
		}
		RequestParams params = new RequestParams();
		params.put("to", email);
		params.put("subject", subject);
		params.put("content", content);
		params.put("day", day);
		params.put("adminid", admin.getAdminid());
		// If FetchToken throws, this stays empty and the request goes to baseUrl with nothing
		// appended.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/email/sendtrsrecord";
		String SEND_EMAIL_REPORT_URL = baseUrl + getParamString;
		Log.i("SEND_EMAIL_REPORT_URL", baseUrl);
		client.post(SEND_EMAIL_REPORT_URL, params,
				new JsonHttpResponseHandler() {

					// Both result and reason are read before branching. A body missing either key,
					// such as {"result":"0"} with no reason, throws and ends in the catch with the
					// fixed parse-error message even though the server reported success.
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
						try {
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							// A result of "0" is success: {"result":"0","reason":"ok"} yields
							// onFinish with the send_successful text. Any other value, say "2",
							// passes the server's reason to onFailed.
							if (result.equalsIgnoreCase("0")) {
								// When isInterrupt is set, the listener is skipped and the flag is
								// reset, so only this one response goes unreported.
								if (!isInterrupt) {
									if (listener != null) {
										listener.onFinish(context
												.getResources()
												.getString(R.string.send_successful));
									}
								} else {
									isInterrupt = false;
								}
							} else {
								if (!isInterrupt) {
									if (listener != null) {
										listener.onFailed(reason);
									}
								} else {
									isInterrupt = false;
								}

							}
						} catch (Exception enx) {
							if (!isInterrupt) {
								if (listener != null) {
									listener.onFailed("JSON 解析错误");
								}
							} else {
								isInterrupt = false;
							}
						}
					}

					// Transport and HTTP failures are reported with the generic network-failure
					// string; the errorResponse body is not passed on.
					@Override
					public void onFailure(Throwable e, String errorResponse) {
						super.onFailure(e, errorResponse);
						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.network_connection_isfailed));
							}
						} else {
							isInterrupt = false;
						}
					}
				});
	}

	/**
	 * Unlike SendReport, this needs no admin, sends no day or adminid, and only checks that the
	 * address is non-empty, without checkEmail.
	 */
	public void SendBackup(String subject, String content,
			final PostRecordResponseListener listener) {
		Shop shop = SharePreferenceHelper.GetShop(context);
		if (shop == null)
			return;
		String email = shop.getEmail();
		if (StringUtils.isEmpty(email)) {
			if (listener != null) {
				listener.onFailed(context.getResources().getString(
						R.string.emailisnull_setting_eamiladdtess));
			}
			return;
		}
		RequestParams params = new RequestParams();
		params.put("to", email);
		params.put("subject", subject);
		params.put("content", content);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}
		// the token query is kept out of the log
		String baseUrl = "https://api.merchant-service.example/v1/business/email/sendbackupdata";
		String SEND_EMAIL_REPORT_URL = baseUrl + getParamString;
		Log.i("SEND_EMAIL_REPORT_URL", baseUrl);
		// The callbacks follow SendReport's rules: "0" means success, other results forward
		// reason, and parse and network errors use fixed messages. isInterrupt drops and clears a
		// single outcome.
		client.post(SEND_EMAIL_REPORT_URL, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
						try {
							String result = response.get("result").toString();
							String reason = response.get("reason").toString();
							if (result.equalsIgnoreCase("0")) {
								if (!isInterrupt) {
									if (listener != null) {
										listener.onFinish(context
												.getResources()
												.getString(R.string.send_successful));
									}
								} else {
									isInterrupt = false;
								}
							} else {
								if (!isInterrupt) {
									if (listener != null) {
										listener.onFailed(reason);
									}
								} else {
									isInterrupt = false;
								}

							}
						} catch (Exception enx) {
							if (!isInterrupt) {
								if (listener != null) {
									listener.onFailed("JSON 解析错误");
								}
							} else {
								isInterrupt = false;
							}
						}
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						super.onFailure(e, errorResponse);
						if (!isInterrupt) {
							if (listener != null) {
								listener.onFailed(context.getResources()
										.getString(R.string.network_connection_isfailed));
							}
						} else {
							isInterrupt = false;
						}
					}
				});
	}
}
