/*
 * Sends coupon pushes and an available-coupon query to a remote membership API, and reports each
 * outcome through a listener callback. Each method builds RequestParams, appends the token string
 * from TokenHelper to a fixed endpoint path, and posts with the inherited client. The
 * JsonHttpResponseHandler then reads "result" and "reason", treats "0" as success, and converts
 * the payload with the inherited gson. The inherited isInterrupt flag gates every callback. When
 * the flag is set, or the listener is null, the outcome is dropped and the flag is cleared instead
 * of calling the listener.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.PushCouponResp;
import com.fennonor.app.entity.SMSMessageResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送优惠券接口访问类
 *
 */
public class PushCouponService extends BaseService {

    public PushCouponService(Context context) {
        super(context);
    }

    /**
     * 发送多张优惠券给指定单卡用户
     *
     * @param cardnum
     * @param pushCouponResps
     * @param listener
     */
    public void pushCouponMultiTo(int cardnum, List<PushCouponResp> pushCouponResps, final GetTwoRecordListener<SMSMessageResp> listener) {

        // The coupon list is serialized into one JSON string under "Coupons" rather than separate
        // form fields, so an empty list is sent as "[]".
        RequestParams params = new RequestParams();
        Log.e("Coupons", gson.toJson(pushCouponResps));
        params.put("Coupons", gson.toJson(pushCouponResps));
        // The int card number is sent as its decimal text, so 1024 becomes "1024".
        params.put("Cardnum", cardnum + "");

        String getParamString = "";

        // If FetchToken throws, getParamString stays empty and the post goes to the bare endpoint
        // path with nothing appended.
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        String requestPath = "https://api.membercard.example/v1/business/coupon/pushmultito";
        // The token string is appended as-is with no separator added here, so any query syntax has
        // to come from FetchToken's result.
        String requestUrl = requestPath + getParamString;

        // 日志中不输出令牌
        Log.i("pushcoupon",requestPath);

        // The post is asynchronous: this method returns at once, and the caller learns the result
        // only through the listener callbacks below.
        client.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("pushcoupon",response.toString());

                try {
                    // A missing "result" or "reason" key makes get throw JSONException, which is
                    // reported by the catch below as a parse error. Because result is compared as
                    // text, a numeric 0 and a string "0" both count as success.
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {
                        // For an object value, getString returns its JSON text, so the length test
                        // skips trivial payloads. An empty object "{}" has length 2, takes the
                        // else branch and finishes with null.
                        if(!response.isNull("SMSMessage")  && response.getString("SMSMessage").length() > 5){
                            // If SMSMessage is a plain string longer than five characters,
                            // getJSONObject throws here, and the reply is reported as "JSON 解析错误"
                            // instead of success.
                            JSONObject msgJson = response.getJSONObject("SMSMessage");;
                            Type msgType = new TypeToken<SMSMessageResp>() {
                            }.getType();
                            SMSMessageResp msgs = gson.fromJson(msgJson.toString(), msgType);

                            if (!isInterrupt && listener != null) {
                                // 请求返回成功
                                listener.onFinish(msgs,context.getResources().getString(R.string.send_coupon_success));
                            } else {
                                isInterrupt = false;
                            }
                        }else{
                            // Success is still reported when no usable SMS payload came back; the
                            // listener then receives null as its first argument.
                            if (!isInterrupt && listener != null) {
                                // 请求返回成功
                                listener.onFinish(null,context.getResources().getString(R.string.send_coupon_success));
                            } else {
                                isInterrupt = false;
                            }
                        }
                    } else {
                        // Any result other than "0" passes the server's reason text unchanged to
                        // onFailed.
                        if (!isInterrupt && listener != null) {
                            // 请求返回错误
                            listener.onFailed(reason);
                        } else {
                            isInterrupt = false;
                        }
                    }

                } catch (Exception e) {
                    // The try also covers listener.onFinish, so an exception thrown by the
                    // listener itself lands here and the listener can get onFailed after onFinish.
                    e.printStackTrace();
                    if (!isInterrupt && listener != null) {
                        listener.onFailed("JSON 解析错误");
                    } else {
                        isInterrupt = false;
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                // For network or HTTP failures, responseString is not passed on; the listener gets
                // only a localized connection-failure string.
                super.onFailure(throwable, responseString);
                if (!isInterrupt && listener != null) {
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }

    /**
     * 发送多张优惠券给多个会员
     *
     * @param cardnums
     * @param pushCouponResps
     * @param listener
     */
    public void pushCouponMutiToMulti(String cardnums, List<PushCouponResp> pushCouponResps, final GetTwoRecordListener<SMSMessageResp> listener) {

        // Same flow as pushCouponMultiTo, except the recipients go under "Cardnums" as the
        // caller's string, unchanged.
        RequestParams params = new RequestParams();
        Log.e("pushCouponMutiToMulti","Coupons = " + gson.toJson(pushCouponResps) + " cardnums = " + cardnums);
        params.put("Coupons", gson.toJson(pushCouponResps));
        params.put("Cardnums", cardnums);

        String getParamString = "";

        try {
            // As above, a throwing FetchToken leaves the URL as the bare path.
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        String requestPath = "https://api.membercard.example/v1/business/coupon/pushmultitomulti";
        String requestUrl = requestPath + getParamString;

        // 日志中不输出令牌
        Log.i("pushcoupon",requestPath);

        client.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("pushcoupon", response.toString());

                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {

                        // Same payload test as the single-card push: a missing, null or short
                        // SMSMessage (such as "{}") ends in onFinish with null.
                        if(!response.isNull("SMSMessage")  && response.getString("SMSMessage").length() > 5){
                            JSONObject msgJson = response.getJSONObject("SMSMessage");;
                            Type msgType = new TypeToken<SMSMessageResp>() {
                            }.getType();
                            SMSMessageResp msgs = gson.fromJson(msgJson.toString(), msgType);

                            if (!isInterrupt && listener != null) {
                                // 请求返回成功
                                listener.onFinish(msgs,context.getResources().getString(R.string.send_coupon_success));
                            } else {
                                isInterrupt = false;
                            }
                        }else{
                            if (!isInterrupt && listener != null) {
                                // 请求返回成功
                                listener.onFinish(null,context.getResources().getString(R.string.send_coupon_success));
                            } else {
                                isInterrupt = false;
                            }
                        }

                    } else {
                        // A non-"0" result forwards the server's reason to onFailed.
                        if (!isInterrupt && listener != null) {
                            // 请求返回错误
                            listener.onFailed(reason);
                        } else {
                            isInterrupt = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isInterrupt && listener != null) {
                        // Parse errors and exceptions thrown from the listener's onFinish both
                        // reach this branch.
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
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }

    /**
     * 可用优惠券列表查询
     *
     * @param LastUpdateTime
     * @param last_id
     * @param pageSize
     * @param listener
     */
    public void getDiscountCouponList(String LastUpdateTime, String last_id, String pageSize, final GetListListener<DiscountCouponListResp> listener) {
        // The three paging values are sent exactly as the caller passes them, with no checks here.
        RequestParams params = new RequestParams();
        params.put("LastUpdateTime", LastUpdateTime);
        params.put("last_id", last_id);
        params.put("PageSize", pageSize);

        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        String requestPath = "https://api.membercard.example/v1/business/coupon/listavailable";
        String requestUrl = requestPath + getParamString;

        // 日志中不输出令牌
        Log.i("ender",requestPath);

        client.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender",response.toString());

                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();

                    if (result.equalsIgnoreCase("0")) {
                        // On success, "List", "last_datetime" and "last_id" are all required. If
                        // any one is absent, the get call throws and the reply becomes a parse
                        // error even though result was "0".
                        JSONArray msgJson = response.getJSONArray("List");
                        String LastUpdateTime = response.get("last_datetime").toString();
                        String lastId = response.get("last_id").toString();

                        // The TypeToken keeps the generic element type so Gson builds
                        // DiscountCouponListResp objects. An empty array "[]" yields an empty
                        // list, which still reaches onFinish.
                        Type msgType = new TypeToken<List<DiscountCouponListResp>>() {
                        }.getType();
                        List<DiscountCouponListResp> msgs = gson.fromJson(msgJson.toString(), msgType);

                        if (msgs != null) {
                            Log.i("ender",LastUpdateTime);

                            if (!isInterrupt && listener != null) {

                                // 请求返回成功
                                Log.i("ender",lastId);
                                // The listener receives the response's last_datetime and last_id
                                // along with the page; these are the values this request sends as
                                // LastUpdateTime and last_id.
                                listener.onFinish(msgs, LastUpdateTime, lastId);
                            } else {
                                isInterrupt = false;
                            }
                        } else {
                            // Reached only if Gson returns null; the server's reason is then
                            // reported as a failure even though result was "0".
                            if (!isInterrupt && listener != null) {
                                // 请求返回错误
                                listener.onFailed(reason);
                            } else {
                                isInterrupt = false;
                            }
                        }
                    } else {
                        if (!isInterrupt && listener != null) {
                            // 请求返回错误
                            listener.onFailed(reason);
                        } else {
                            isInterrupt = false;
                        }
                    }

                } catch (Exception e) {
                    // This also catches exceptions thrown by the listener's onFinish; no stack
                    // trace is printed here.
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
                    // On a network failure no paging values are returned; the listener gets only
                    // the localized message.
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }




}
