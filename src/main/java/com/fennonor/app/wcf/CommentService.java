/*
 * Posts one feedback entry, made of contact and content, to the comment endpoint and reports the
 * outcome through a PostRecordResponseListener. The inherited isInterrupt flag can suppress one
 * reply.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CommentService extends BaseService {

    public CommentService(Context context) {
        super(context);
    }

    public void addComment(String contact,String content,final PostRecordResponseListener listener) {
        RequestParams params = new RequestParams();
        // Type and subtype are fixed values sent with every feedback post; only contact and
        // content vary between calls.
        params.put("type", "b");
        params.put("subtype", "1");
        params.put("contact",contact);
        params.put("content",content);

        String getParamString="";
        try {
            // A token failure leaves the empty string, so the post goes to the bare endpoint.
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception ex)
        {}

        // log the address without the token
        String baseUrl = "https://api.memberhub.example/v1/business/comment/add";
        String url = baseUrl + getParamString;
        Log.i("ACCOUNT_LOGIN_URL", baseUrl);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // On success the caller gets a localized confirmation string, not the
                        // server's reason.
                        if (!isInterrupt && listener != null)
                            listener.onFinish(context.getResources().getString(R.string.submit_feedback_success));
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
                    // Missing "result" or "reason" keys land here and report a parse error.
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network or HTTP failure reports the localized connection-failed text.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }

}
