/*
 * Imports a batch of members in one POST. The list is serialized to a JSON string with Gson and
 * sent with a tag, an SMS switch and SMS text as form fields, with the token appended to the URL.
 * A "result" of "0" yields a localized import-success message. Other results, parse errors and
 * network failures go to onFailed unless the inherited isInterrupt flag suppresses them.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AddMultiMemberResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class ContactService extends BaseService {

    private static final String TAG = "ContactService";

    public ContactService(Context context) {
        super(context);
    }

    public void addMutilMemberFromContact(List<AddMultiMemberResp> entityList,String Tag,String IsSendSMS,String SMSContent,
                                          final PostRecordResponseListener listener) {
        // The whole list goes as one form field string; an empty list serializes to [] and is
        // still posted.
        String entities = gson.toJson(entityList).toString();
        Log.i(TAG, gson.toJson(entityList).toString());
        RequestParams params = new RequestParams();
        params.put("MultiMember", entities);
        params.put("Tag", Tag);//Tag 标签
        // IsSendSMS and SMSContent are forwarded exactly as given, and this code applies no check
        // between them.
        params.put("IsSendSMS", IsSendSMS);//IsSendSMS 是否短信
        params.put("SMSContent", SMSContent);

        String getParamString="";
        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception ex)
        {}

        // log the address without the token
        String baseUrl = "https://api.memberhub.example/v1/business/cardmember/addmultimember";
        String url = baseUrl+getParamString;
        Log.i(TAG, baseUrl);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i(TAG, response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {


                        // Success reports a localized import-success string rather than the
                        // server's reason.
                        if (!isInterrupt && listener != null)
                            listener.onFinish(context.getResources().getString(R.string.import_directory_success));
                        else
                            isInterrupt = false;
                    }
                    else {


                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason);
                        else
                            isInterrupt = false;
                    }

                } catch (Exception ex) {


                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable error, String content){
                super.onFailure(error, content);

                // String.valueOf turns a null content into the text "null", so this log call
                // cannot throw on a missing failure body.
                Log.i("failed",String.valueOf(content));
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }
}
