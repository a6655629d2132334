/*
 * Sends three token-authorized POSTs to the message endpoints: one fetches pending message counts,
 * one removes an exit-member tip by key, and one reports a set of counts back. Each call appends
 * the token from TokenHelper to the URL, posts through the inherited client, and reads a JSON
 * reply in which a "result" of "0" means success. Replies reach the caller only through the
 * listener, and only while the inherited isInterrupt flag is false; a set flag swallows that reply
 * and is cleared. A private helper copies a reply's counts onto the static badge counters.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge counters and download flags are static, so every instance and every caller shares one
 * copy. MainActivity sets the counters from each checkMsg reply, and the screens that show an
 * item clear its count.
 */
public class CheckMsgService extends BaseService {
    /**
     * Counters are zero when the class loads; refreshBadgeCountAfterCheckMsg overwrites every
     * counter here except ORDER_BADGE_COUNT.
     */
    public static int MEMBER_NEW_BADGE_COUNT = 0;
    public static int MEMBER_EXIT_BADGE_COUNT = 0;
    public static int BOOK_BADGE_COUNT = 0;
    public static int FEEDBACK_BADGE_COUNT = 0;
    public static int ORDER_BADGE_COUNT = 0;
    public static int QRCODE_TRANSACTION_BADGE_COUNT = 0;

    /**
     * Download flags start false, and no code in this class changes them.
     */
    public static boolean isMoreUIDownload = false;
    public static boolean isOfflineCardNewMemberDownload = false;
    public static boolean isOfflineCardExitMemberDownload = false;

    public CheckMsgService(Context context) {
        super(context);
    }

    /**
     * 检测消息
     * @param listener
     */
    public void checkMsg(final GetOneRecordListener<CheckMsgResp> listener){
        // No form fields are added, so the request carries only the token in the URL.
        RequestParams params = new RequestParams();

        String getParamString="";
        try {
            // If fetching the token throws, the empty string is kept and the request goes to the
            // bare endpoint.
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception ex)
        {}

        // log the address without the token
        String baseUrl = "https://api.memberhub.example/v1/bizmessage/checkmsg";
        String url = baseUrl + getParamString;
        Log.i("ender", baseUrl);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    // The comparison below is on strings, so a numeric 0 and a text "0" both count
                    // as success. get() throws when "result" or "reason" is missing, and the catch
                    // then reports a parse error instead of a server reason.
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // The counts sit under "msgs"; if that key is absent or is not an object,
                        // getJSONObject throws and the caller gets the parse-error message.
                        JSONObject remark=response.getJSONObject("msgs");
                        Type leveltype = new TypeToken<CheckMsgResp>() {}.getType();
                        CheckMsgResp msgResp = gson.fromJson(remark.toString(), leveltype);
                        if(msgResp!=null) {
                            // Delivery guard used by every callback here: with isInterrupt false
                            // and a listener present, the result is delivered; otherwise nothing
                            // is called and isInterrupt is reset so a later reply gets through.
                            if (!isInterrupt && listener != null)
                                listener.onFinish(msgResp);
                            else
                                isInterrupt = false;
                        }else {
                            // A null from Gson is treated like a server failure and passes on the
                            // reply's reason text.
                            if (!isInterrupt && listener != null)
                                listener.onFailed(reason);
                            else
                                isInterrupt = false;
                        }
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Transport or HTTP errors report a localized connection-failed string rather than
                // the response content.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }

    /**
     * 通过消息检查，刷新ｂａｄｇｅＣｏｕｎｔ
     * @param msgResp
     */
    private void refreshBadgeCountAfterCheckMsg(CheckMsgResp msgResp){

        // The new-member badge sums three counts, e.g. b1=2, b7=1, b9=0 gives 3. msgResp must be
        // non-null or this throws NullPointerException.
        MEMBER_NEW_BADGE_COUNT=msgResp.getB1()+msgResp.getB7()+msgResp.getB9();
        MEMBER_EXIT_BADGE_COUNT=msgResp.getB2();
        BOOK_BADGE_COUNT=msgResp.getB4();
        FEEDBACK_BADGE_COUNT=msgResp.getB5();
        // The QR-code transaction badge adds b3 and b8, e.g. 4 and 1 give 5. b6, b12 and b13 feed
        // no counter.
        QRCODE_TRANSACTION_BADGE_COUNT=msgResp.getB3()+msgResp.getB8();
    }

    /**
     * 已经是好友了，从离开列表中移除
     * @param tipskey
     * @param listener
     */
    public void RemoveExitMember(String tipskey,final GetOneRecordListener<String> listener){
        RequestParams params = new RequestParams();
        // The tip to remove is identified only by this tipskey form field.
        params.put("tipskey", tipskey);
        String getParamString="";
        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception ex)
        {}

        // log the address without the token
        String baseUrl = "https://api.memberhub.example/v1/business/tips/removetips";
        String url = baseUrl + getParamString;
        Log.i("ender", baseUrl);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {

                        if (!isInterrupt && listener != null)
                            listener.onFailed(result);
                        else
                            isInterrupt = false;
                    }
                    else {

                        // A non-zero result passes the server's reason to onFailed.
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });


    }

    /**
     * 检查消息更新
     * @param listener
     */
    public void checkMsgUpdate(CheckMsgResp msgResp, final PostRecordResponseListener listener) {
        // Packs eleven counts, b1 to b9 plus b12 and b13, into one JSON object; b10 and b11 are
        // not sent.
        JSONObject jsonObj =new JSONObject();
        try {
            // msgResp must be non-null; each getter value is written unchanged under its lowercase
            // key.
            jsonObj.put("b1", msgResp.getB1() != 0 ? msgResp.getB1() : 0);
            jsonObj.put("b2", msgResp.getB2() != 0 ? msgResp.getB2() : 0);
            jsonObj.put("b3", msgResp.getB3() != 0 ? msgResp.getB3() : 0);
            jsonObj.put("b4", msgResp.getB4() != 0 ? msgResp.getB4() : 0);
            jsonObj.put("b5", msgResp.getB5() != 0 ? msgResp.getB5() : 0);
            jsonObj.put("b6", msgResp.getB6() != 0 ? msgResp.getB6() : 0);
            jsonObj.put("b7", msgResp.getB7() != 0 ? msgResp.getB7() : 0);
            jsonObj.put("b8", msgResp.getB8() != 0 ? msgResp.getB8() : 0);
            jsonObj.put("b9", msgResp.getB9() != 0 ? msgResp.getB9() : 0);
            jsonObj.put("b12", msgResp.getB12() != 0 ? msgResp.getB12() : 0);
            jsonObj.put("b13", msgResp.getB13() != 0 ? msgResp.getB13() : 0);
        }catch (JSONException ex)
        {
            // A JSONException is only logged, and the request still goes out with the keys added
            // before it.
            ex.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The whole object travels as one string form field named msgs, not as a JSON request
        // body.
        params.put("msgs",  jsonObj.toString());
        Log.i("msgs", jsonObj.toString());
        String getParamString="";
        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception ex)
        {}

        // log the address without the token
        String baseUrl = "https://api.memberhub.example/v1/bizmessage/checkmsgupdate";
        String url = baseUrl + getParamString;
        Log.i("CHECK_MSG_UPDATE_URL", baseUrl);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {

                        // Here success hands the server's reason text to onFinish, unlike
                        // checkMsg, which delivers a parsed object.
                        if (!isInterrupt && listener != null)
                            listener.onFinish(reason);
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }
}
