/*
 * Account operations for the merchant app: logging in, registering, changing or resetting
 * passwords, reading the balance, updating shop data and logo, and fetching agent info. Each
 * method builds form parameters, appends the string returned by TokenHelper.FetchToken to a fixed
 * HTTPS URL, posts it with the inherited client, and parses the JSON reply in an anonymous
 * JsonHttpResponseHandler. A "result" of "0" counts as success, and any other value sends the
 * server's "reason" to the listener's onFailed. Login, changePsw, update, updateShopInfo and
 * getBalance write the returned Shop, Admin, Acl or token into SharePreferenceHelper, so later
 * screens read that cached session. All callbacks share the inherited isInterrupt flag: while it
 * is set, a reply is dropped and the flag is cleared instead of reaching the listener.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AclResp;
import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.AgentInfoResp;
import com.fennonor.app.entity.RegParam;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.ShopInfo;
import com.fennonor.app.entity.ShopUpdateRequest;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordCodeListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * The fields context, client, gson and isInterrupt used by every method below come from
 * BaseService. All of these handlers read and clear the same isInterrupt flag.
 */
public class AccountService extends BaseService {

	public AccountService(Context aContext) {
		super(aContext);
	}

	/**
	 * Posts the admin name and password. On success it caches the whole session (shop, admin, ACL,
	 * modified time and access token) before telling the listener. Failures pass code "0" for
	 * server or parse errors and "-99" for network errors, so callers can tell the two apart.
	 */
	public void Login(String admin, String psw,
			PostRecordCodeListener listener) {
		RequestParams params = new RequestParams();
		params.put("AdminName", admin);
		params.put("pwd", psw);
		// Starts empty so that a failing FetchToken still leaves a usable URL with no token
		// suffix, because the catch below swallows the exception.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/loginv3" + getParamString;
		// Removing getParamString from the logged URL keeps the token suffix out of the log. When
		// the token is empty, replace("", "") returns the URL unchanged.
		Log.i("ACCOUNT_LOGIN_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					// JSONObject.get throws when the key is absent, so a reply missing "result" or
					// "reason" goes to the catch block and reports a parse error.
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					// Only the string "0" means success. A reply of 0 or "0" both pass, because
					// toString turns either into "0".
					if (result.equalsIgnoreCase("0")) {
						AclResp aclResp = null;
						String modifiedTime = arg1.get("Modifiedtime")
								.toString();
						// getJSONObject also throws when Shop or Admin is missing or not an
						// object, which sends an otherwise successful reply to the parse-error
						// branch.
						JSONObject shopJson = arg1.getJSONObject("Shop");
						JSONObject adminJson = arg1.getJSONObject("Admin");
						// ACL data is read only when present and its text is longer than 5
						// characters. For example, an empty object "{}" has length 2, so it is
						// skipped and aclResp stays null.
						if (!arg1.isNull("Acl")) {
							if (arg1.get("Acl").toString().length() > 5) {
								JSONObject aclJson = arg1.getJSONObject("Acl");
								Type aclType = new TypeToken<AclResp>() {
								}.getType();
								aclResp = gson.fromJson(aclJson.toString(),
										aclType);
							}
						}
						Type shopType = new TypeToken<Shop>() {
						}.getType();
						Shop shop = gson.fromJson(shopJson.toString(), shopType);
						// 保存信息
						Type adminType = new TypeToken<Admin>() {
						}.getType();
						Admin admin = gson.fromJson(adminJson.toString(),
								adminType);
						// Gson returns null for a JSON null, so both objects must exist before
						// anything is saved. Otherwise the server reason is reported.
						if (shop != null && admin != null) {
							// An empty AclResp is stored when none came back, so the ACL saved
							// from an earlier login is replaced rather than kept.
							if (aclResp == null)
								aclResp = new AclResp();
							Log.e("ender", shop.getBid().toString());
							SharePreferenceHelper.saveShop(context, shop);
							SharePreferenceHelper.saveAdmin(context, admin);
							SharePreferenceHelper.saveAcl(context, aclResp);
							// The modified time is stored under the shop's bid, so it is kept per
							// shop rather than globally.
							SharePreferenceHelper.setModifiedTime(context,
									shop.getBid(), modifiedTime);
							// 保存token
							SharePreferenceHelper.updateToken(
									admin.getAccess_token(), context);

							// With isInterrupt set, the session is still saved but the listener is
							// not told. Clearing the flag makes one interruption swallow just this
							// reply.
							if (!isInterrupt && listener != null) {
								Log.i("ender", admin.getAccount().toString());
								listener.onFinish(context.getResources()
										.getString(R.string.oauth_suc));
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener != null) {
								// Code "0" here and below marks a failure the server reported or a
								// parse failure, as opposed to "-99" for the network.
								listener.onFailed(reason, "0");
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason, "0");
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误", "0");
					} else {
						isInterrupt = false;
					}
				}
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					// "-99" tells the listener that the request itself failed rather than the
					// server refusing the login.
					listener.onFailed(
							context.getResources().getString(
									R.string.network_connection_isfailed),
							"-99");
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * Changes the password. On success it replaces the cached Admin and access token with the
	 * returned ones, so later requests use the new token.
	 */
	public void changePsw(String OldPsw, String NewPsw,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("OldPsw", OldPsw);
		params.put("NewPsw", NewPsw);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/changepasswd"
				+ getParamString;
		Log.i("ACCOUNT_LOGIN_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONObject adminJson = arg1.getJSONObject("Admin");
						// 保存信息
						Type adminType = new TypeToken<Admin>() {
						}.getType();
						Admin admin = gson.fromJson(adminJson.toString(),
								adminType);
						// Only the Admin is refreshed here. The cached Shop and ACL are left as
						// they are.
						if (admin != null) {
							Log.i("change psw", admin.getBid().toString());
							SharePreferenceHelper.saveAdmin(context, admin);

							SharePreferenceHelper.updateToken(
									admin.getAccess_token(), context);

							if (!isInterrupt && listener != null) {
								Log.i("change psw", admin.getAccount()
										.toString());
								listener.onFinish(context.getResources()
										.getString(
												R.string.alter_password_success));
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
						// Unlike Login, this listener type takes only a message, so no failure
						// code is passed.
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
	 * Posts with no form fields; the token suffix alone identifies the caller. Returns the balance
	 * string and also writes it into the cached Shop.
	 */
	public void getBalance(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/getbizbalance"
				+ getParamString;

		Log.i("ACCOUNT_LOGIN_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					// "balance" is read before result is checked, so a failure reply without a
					// balance key ends in the parse-error branch instead of reporting its reason.
					String balance = arg1.get("balance").toString();
					if (result.equalsIgnoreCase("0")) {
						if (balance != null) {
							// The cached Shop is updated only if one was saved earlier, such as by
							// Login. Without one, the balance still reaches the listener but is
							// not stored.
							Shop shop = SharePreferenceHelper.GetShop(context);
							if (shop != null) {
								shop.setBalance(balance);
								SharePreferenceHelper.saveShop(context, shop);
							}
							if (!isInterrupt && listener != null) {
								Log.i("change psw", "余额：" + balance.toString());
								listener.onFinish(balance);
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
	 * Checks an invite code for an admin name before registration. Success returns a fixed
	 * resource string, not data from the reply.
	 */
	public void checkInviteCode(String code, String AdminName,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("Invite_code", code);
		params.put("AdminName", AdminName);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/checkinvitecode"
				+ getParamString;
		Log.i("ACCOUNT_REG_CHECKINVITECODE", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					// The value is discarded, but reading it makes a reply without "reason" fall
					// into the parse-error branch just as in the other methods.
					arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(context
									.getResources()
									.getString(
											R.string.account_reg_send_checkcode_success));
						} else {
							isInterrupt = false;
						}
					} else {
						if (!isInterrupt && listener != null) {
							// Codes 4003 and 4004 get their own message. Any other nonzero
							// result reports the server's reason through onFailed.
							if (result.equalsIgnoreCase("4003"))
								listener.onFailed(context
										.getResources()
										.getString(
												R.string.account_reg_send_checkcode_reason_code));
							else if (result.equalsIgnoreCase("4004"))
								listener.onFailed(context
										.getResources()
										.getString(
												R.string.account_reg_send_checkcode_reason_name));
							else
								listener.onFailed(arg1.get("reason").toString());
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
	 * Sends every RegParam field as a separate form parameter. On success it hands the new shop's
	 * bid to the listener and caches nothing, so the caller must still log in.
	 */
	public void Reg(RegParam regParam, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("ShopName", regParam.getShopName());
		params.put("Tel", regParam.getTel());
		params.put("Bizno", regParam.getBizNo());
		params.put("Addr", regParam.getAddr());
		params.put("Lat", regParam.getLat());
		params.put("Lon", regParam.getLon());
		params.put("CityName", regParam.getCityName());
		params.put("IndustryID", regParam.getIndustryID());
		params.put("ContactPerson", regParam.getContactPerson());
		params.put("Mobile", regParam.getMobile());
		params.put("Email", regParam.getEmail());
		params.put("IdentityNo", regParam.getIdentityNo());
		params.put("AdminName", regParam.getAdminName());
		params.put("Psw", regParam.getPsw());
		params.put("Website", regParam.getWebsite());
		params.put("Invite_code", regParam.getInvite_code());
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/reg" + getParamString;
		Log.i("ACCOUNT_REG_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONObject shopJson = arg1.getJSONObject("Shop");
						JSONObject adminJson = arg1.getJSONObject("Admin");
						Type shopType = new TypeToken<Shop>() {
						}.getType();
						Shop shop = gson.fromJson(shopJson.toString(), shopType);
						Type adminType = new TypeToken<Admin>() {
						}.getType();
						Admin admin = gson.fromJson(adminJson.toString(),
								adminType);
						// Both Shop and Admin must come back, even though only the bid is used, or
						// the registration is reported as failed with the server reason.
						if (shop != null && admin != null) {
							Log.i("ender", shop.getBid().toString());
							if (!isInterrupt && listener != null) {
								Log.i("ender", admin.getAccount().toString());
								listener.onFinish(shop.getBid());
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
	 * Uploads the image file at savePath as the multipart field "usericon". It returns the
	 * server's "logourl" and does not touch the cached Shop.
	 */
	public void updateShopLogo(String savePath,
			final GetOneRecordListener<String> listener) {
		// Clears any earlier interruption before sending, so only an interruption made after this
		// call can suppress the reply. No other method resets the flag up front.
		isInterrupt = false;
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be added, the exception is only logged and the request is still
			// posted without the image, leaving the server to answer.
			params.put("usericon", new File(savePath));
		} catch (Exception ex) {
			Log.i("updateCardImage", "上传图片为空");
		}
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/updatelogo" + getParamString;
		Log.i("ACCOUNT_UPDATE_LOGO_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("update logo succ ", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// The logo URL is read only when a listener will get it. A success
							// reply without "logourl" then throws and reports a parse error.
							String logourl = arg1.get("logourl").toString();
							listener.onFinish(logourl);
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
				} catch (Exception ex) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					// Unlike the other methods, this passes the HTTP library's own failure text
					// instead of the network-failure resource string.
					listener.onFailed(arg1);
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * Sends the ShopUpdateRequest serialized as one JSON string in the "Shop" field, next to
	 * CityName. On success it caches the returned Shop, Admin and token the way Login does, except
	 * for the ACL.
	 */
	public void update(ShopUpdateRequest shop, String CityName,
			final PostRecordResponseListener listener) {
		// The request object is serialized by Gson, so the server sees the field names that Gson
		// derives from ShopUpdateRequest.
		String shopJson = gson.toJson(shop).toString();
		Log.i("shop", gson.toJson(shop).toString());
		RequestParams params = new RequestParams();
		params.put("CityName", CityName);
		params.put("Shop", shopJson);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/update" + getParamString;
		Log.i("ACCOUNT_UPDATE_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONObject shopJson = arg1.getJSONObject("Shop");
						JSONObject adminJson = arg1.getJSONObject("Admin");
						Type shopType = new TypeToken<Shop>() {
						}.getType();
						Shop shop = gson.fromJson(shopJson.toString(), shopType);
						// 保存信息
						Type adminType = new TypeToken<Admin>() {
						}.getType();
						Admin admin = gson.fromJson(adminJson.toString(),
								adminType);
						// Saving Admin again replaces the cached token with the one in this reply,
						// so the session follows whatever token the server returns.
						if (shop != null && admin != null) {
							Log.i("ender", shop.getBid().toString());
							SharePreferenceHelper.saveShop(context, shop);

							SharePreferenceHelper.saveAdmin(context, admin);

							SharePreferenceHelper.updateToken(
									admin.getAccess_token(), context);

							if (!isInterrupt && listener != null) {
								Log.i("ender", admin.getAccount().toString());
								listener.onFinish(context.getResources()
										.getString(
												R.string.alter_message_success));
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Log.i("failed", String.valueOf(arg1));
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
	 * Like update but posts to a separate endpoint, sends only the serialized ShopInfo, and caches
	 * only the returned Shop, leaving Admin and token as they were.
	 */
	public void updateShopInfo(ShopInfo shopInfo,
			final PostRecordResponseListener listener) {
		String shopJson = gson.toJson(shopInfo).toString();
		RequestParams params = new RequestParams();
		params.put("Shop", shopJson);
		Log.i("updateShopInfo", shopJson);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/updatev3" + getParamString;
		Log.i("SHOP_INFO_UPDATE_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						JSONObject shopJson = arg1.getJSONObject("Shop");
						Type shopType = new TypeToken<Shop>() {
						}.getType();
						Shop shop = gson.fromJson(shopJson.toString(), shopType);
						// A JSON null Shop gives a null from Gson and counts as failure even
						// though result was "0".
						if (shop != null) {
							SharePreferenceHelper.saveShop(context, shop);

							if (!isInterrupt && listener != null) {
								listener.onFinish(context.getResources()
										.getString(
												R.string.alter_message_success));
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Log.i("failed", String.valueOf(arg1));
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
	 * Asks the server to email a verification code for an account. The code is later passed to
	 * resetPsw.
	 */
	public void forgetPsw(String account, String email,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("email", email);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/findpasswd" + getParamString;
		Log.i("ACCOUNT_LOGIN_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Success needs both result "0" and an "s" field equal to "ok" in any
						// case. Any other "s" reports the server reason, and a missing "s" reports
						// a parse error.
						String s = arg1.get("s").toString();
						if (s.equalsIgnoreCase("ok")) {
							if (!isInterrupt && listener != null) {
								Log.i("change psw", "发送验证码成功，请查收email");
								listener.onFinish(context
										.getResources()
										.getString(
												R.string.send_verificationcode_success));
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
	 * Fetches agent details for an admin name and reports them together with the "bizrank" string
	 * through a two-value listener.
	 */
	public void agentInfo(String account,
			final GetTwoRecordListener<AgentInfoResp> listener) {
		RequestParams params = new RequestParams();
		params.put("AdminName", account);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/agentinfo" + getParamString;
		Log.i("ACCOUNT_LOGIN_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// bizrank is read before the agent check, so a success reply without it
						// goes to the parse-error branch even when agent data is present.
						String bizrank = arg1.get("bizrank").toString();

						// a missing or too short agent entry yields an empty agent
						if (!arg1.isNull("agent")
								&& arg1.getString("agent").length() > 5) {
							// getJSONObject throws if "agent" is a long string rather than an
							// object, which also ends in the parse-error branch.
							JSONObject feedJson = arg1
									.getJSONObject("agent");
							Type feedtype = new TypeToken<AgentInfoResp>() {
							}.getType();
							AgentInfoResp agentInfoResp = gson.fromJson(
									feedJson.toString(), feedtype);
							if (agentInfoResp != null) {
								if (!isInterrupt && listener != null) {
									listener.onFinish(agentInfoResp, bizrank);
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
								// The listener receives an empty AgentInfoResp rather than null,
								// so callers can read it without a null check. bizrank is still
								// passed along.
								listener.onFinish(new AgentInfoResp(),bizrank);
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

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
	 * Completes the reset begun by forgetPsw by sending the emailed check code with the new
	 * password. Nothing is cached on success, so the user must log in again to get a token.
	 */
	public void resetPsw(String checkcode, String account, String newpassword,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("checkcode", checkcode);
		params.put("account", account);
		params.put("newpassword", newpassword);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {

		}
		String requestUrl = "https://api.merchant.example/v1/business/biz/resetpassword"
				+ getParamString;
		Log.i("ACCOUNT_LOGIN_URL", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("ender", arg1.toString());
				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Success depends only on result being "0". No further fields are read, so
						// any "0" reply shows the fixed reset-success string.
						if (!isInterrupt && listener != null) {
							Log.i("change psw", "发送验证码成功，请查收email");
							listener.onFinish(context.getResources().getString(
									R.string.reset_password_success));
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
				} catch (Exception ex) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
