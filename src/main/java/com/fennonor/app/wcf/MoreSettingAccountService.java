/*
 * Sends an edited staff account to the server and, on success, stores the returned account
 * locally. updateAdmin serializes the AdminResp with the inherited gson into a single "admin" form
 * field, appends the token from TokenHelper to the path, and posts. The handler parses the
 * returned "Admin" object, saves it and its access token through SharePreferenceHelper, and then
 * reports a localized success message. A set isInterrupt flag suppresses one listener call and is
 * cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.AdminResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class MoreSettingAccountService extends BaseService {
	public MoreSettingAccountService(Context context) {
		super(context);
	}
	
	/**
	 * 编辑店员
	 * @param 	AdminResp admin
	 *  */
	
	public void updateAdmin(AdminResp admin,final PostRecordResponseListener listener){
			
		// The whole object travels as one JSON string in a single form field rather than as
		// separate fields.
		String adminL = gson.toJson(admin).toString();
		RequestParams params = new RequestParams();
		params.put("admin", adminL);
		
		String getParamString="";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception error) {
			// without a token the request is sent as it is
		}
        final String UPDATE_ADMIN_PATH = "https://api.loyalty.example/v1/business/bizadmin/updatev3";
        final String UPDATE_ADMIN_URL = UPDATE_ADMIN_PATH + getParamString;
        // the token stays out of the log
        Log.i("ACCOUNT_LOGIN_URL", UPDATE_ADMIN_PATH);
         
        client.post(UPDATE_ADMIN_URL, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// the response carries the access token, so only the result is logged
				Log.i("ender",response.optString("result"));				
				
				String result = null,reason = null;
				try {
					result = response.get("result").toString();
					reason = response.get("reason").toString();					
					
					if(result.equalsIgnoreCase("0")){
						// The key is the capitalized "Admin"; if it is missing, an exception is
						// thrown and the parse-error text is reported.
						JSONObject adminJson = response.getJSONObject("Admin");
						Type usertype = new TypeToken<Admin>(){}.getType();
						Admin admin = gson.fromJson(adminJson.toString(), usertype);
						
						// When parsing yields null, no listener method is called at all and the
						// flag is left untouched.
						if(admin!=null){
							// Saving runs before the interrupt check, so the stored account and
							// token change even when the listener is skipped.
							SharePreferenceHelper.saveAdmin(context,admin);
							SharePreferenceHelper.updateToken(admin.getAccess_token(), context);
							if (!isInterrupt && listener != null) {
								Log.i("ender", admin.getAccount().toString());
								listener.onFinish(context.getResources().getString(R.string.alter_message_success));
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
				}catch (Exception e) {
					// The exception is dropped without being printed before the parse-error text
					// is reported.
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
	

}
