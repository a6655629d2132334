/*
 * Fetches two ranking lists, spending and top-ups, in one request and hands them to the caller
 * bundled in a MemberRankingResp. The Limit value is posted as a form field, with the token
 * appended to the URL. A "result" of "0" triggers Gson parsing of the "payment" and "deposit"
 * arrays. Any other result, a parse error or a network failure goes to onFailed unless the
 * inherited isInterrupt flag suppresses it.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.ConsumptionRankResp;
import com.fennonor.app.entity.MemberRankingResp;
import com.fennonor.app.entity.RechargeRankingResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示会员的消费排名和充值排名
 *
 */
public class ConsumptionRankService extends BaseService {
    public ConsumptionRankService(Context context) {
        super(context);
    }

    /**
     * 消费排名和充值排名
     *
     * @param Limit
     * @param listener
     */
    public void getConsumptionRankList(String Limit, final GetOneRecordListener<MemberRankingResp> listener) {
        RequestParams params = new RequestParams();
        // Limit is sent as a string form field unchanged; this code neither checks nor parses it.
        params.put("Limit", Limit);
        String getParamString="";
        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception ex)
        {}

        // log the address without the token
        String baseUrl = "https://api.memberhub.example/v1/business/billstat/trstop";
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
                        // Both arrays must be present: if "payment" or "deposit" is missing,
                        // getJSONArray throws and the whole reply is reported as a parse error,
                        // with neither list delivered.
                        JSONArray paymentJson = response.getJSONArray("payment");
                        // A TypeToken is needed because the list's element type is erased at
                        // runtime; it tells Gson to build ConsumptionRankResp items rather than
                        // generic maps.
                        Type consumtiontype = new TypeToken<List<ConsumptionRankResp>>() {
                        }.getType();
                        List<ConsumptionRankResp> consumptionRankResps = gson.fromJson(paymentJson.toString(), consumtiontype);

                        JSONArray depositJson = response.getJSONArray("deposit");
                        Type rechargetype = new TypeToken<List<RechargeRankingResp>>() {
                        }.getType();
                        List<RechargeRankingResp> rechargeRankingResps = gson.fromJson(depositJson.toString(), rechargetype);

                        // The two lists are parsed independently, so an empty "payment" array
                        // yields an empty list next to a filled deposit list.
                        MemberRankingResp memberRankingResp=new MemberRankingResp();
                        memberRankingResp.setConsumptionRankResp(consumptionRankResps);
                        memberRankingResp.setRechargeRankingResp(rechargeRankingResps);


                        // The combined result is delivered only while isInterrupt is false and a
                        // listener exists; otherwise the flag is reset.
                        if (!isInterrupt && listener != null)
                            listener.onFinish(memberRankingResp);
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

                // Transport failures report the localized connection-failed string.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }

}
