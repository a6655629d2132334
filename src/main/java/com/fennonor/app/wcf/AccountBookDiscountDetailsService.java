/*
 * Posts a keyword, a date range and a paging cursor to the account-book coupon redemption
 * endpoint, with a token appended to the URL, then parses the JSON reply into
 * AccBookDiscountDetailsResp items and passes them, with the next cursor, to a GetListListener.
 * The client, Gson instance, context and isInterrupt flag are inherited from BaseService. Each
 * callback reaches the listener only while isInterrupt is false. Otherwise the callback clears the
 * flag instead, so a set flag suppresses exactly one reply.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AccBookDiscountDetailsResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子账本优惠券核销详情
 *
 */
public class AccountBookDiscountDetailsService extends BaseService {
    public AccountBookDiscountDetailsService(Context context) {
        super(context);
    }

    /**
     * 获取电子账本优惠券列表
     *
     * @param SearchWord   关键词
     * @param StartDate    日期 - 开始
     * @param EndDate      日期 - 结束
     * @param LastID            分页参数
     * @param Limit         分页参数
     * @param listener
     */
    public void getDiscountlist(String SearchWord,String StartDate,String EndDate,String LastID, String Limit,final GetListListener<AccBookDiscountDetailsResp> listener) {
        RequestParams params = new RequestParams();
        params.put("SearchWord", SearchWord);
        params.put("StartDate", StartDate);
        params.put("EndDate", EndDate);
        params.put("LastID", LastID);
        params.put("Limit", Limit);

        // Starts empty, so if fetching the token throws, the request still goes out to the bare
        // path.
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        final String requestPath = "https://api.cardapp.example/v1/business/billstat/couponusage";
        final String requestUrl = requestPath + getParamString;

        // the token part of the url is kept out of the log
        Log.i("AccBookDiscountDetailsURL", requestPath);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                Log.i("Transaction", response.toString());
                try {
                    // Both result and reason are read before branching. A reply that lacks either
                    // key throws and ends in the JSON parse message, even when the call succeeded.
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    // Only a result of "0", compared ignoring case, counts as success. Any other
                    // code passes the server's reason to onFailed.
                    if (result.equalsIgnoreCase("0")) {
                        JSONArray transJson = response.getJSONArray("coupons");
                        // The coupons array is turned back into text and parsed by Gson as a typed
                        // list. An empty array gives an empty list, which still reaches onFinish.
                        Type transtype = new TypeToken<List<AccBookDiscountDetailsResp>>() {}.getType();
                        List<AccBookDiscountDetailsResp> accountResp = gson.fromJson(transJson.toString(), transtype);
                        // The cursor is read after the list, so a reply with coupons but no lastid
                        // key ends in the catch block. A numeric id such as 57 arrives as "57".
                        String lastId = response.get("lastid").toString();

                        if (accountResp != null) {
                            if (isInterrupt == false && listener != null) {
                                // getTempMemberList fills the middle slot with the last update
                                // time. This list has no such value and passes an empty string.
                                listener.onFinish(accountResp, "",lastId);
                            } else {
                                isInterrupt = false;
                            }

                        } else {
                            if (isInterrupt == false && listener != null) {
                                listener.onFailed(reason);
                            } else {
                                isInterrupt = false;
                            }
                        }
                    } else {
                        if (isInterrupt == false && listener != null) {
                            listener.onFailed(reason);
                        } else {
                            isInterrupt = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isInterrupt == false && listener != null) {
                        listener.onFailed("JSON 解析错误");
                    } else {
                        isInterrupt = false;
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                if (isInterrupt == false && listener != null) {
                    // Transport failures get a fixed localized message, not the server's reason.
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });

    }
}
