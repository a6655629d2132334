/*
 * Requests card templates from the remote API in pages: a category list, a keyword search, and a
 * card's history list, each delivering CardTemplateResp objects to a GetListListener. Each method
 * puts its paging and filter fields into a form body, appends a TokenHelper token to a fixed URL
 * and posts through the inherited client. A "result" of "0" leads to parsing an array plus a
 * "last_id" cursor, which the listener receives with the list so a further page can be requested.
 * Other results pass "reason" to onFailed. The inherited isInterrupt flag is shared by all
 * requests on the instance: when set, the next outcome is dropped and the flag cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardTemplateResp;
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

public class CardTemplateService  extends BaseService{

    /**
     * The context reaches BaseService, the source of client, gson and isInterrupt used below.
     */
    public CardTemplateService(Context context){
		super(context);
	}

    /**
     * 获取模板列表
     * @param categoryid
     * @param last_id
     * @param PageSize
     * @param listener
     */
    public void getTempalteList(String categoryid,String last_id,String PageSize,String isFree,final GetListListener<CardTemplateResp> listener) {
        // All four values are posted as given strings. This call sends the page size under
        // "PageSize", while getCardHistorylist uses "pagesize" and the search uses "limits".
        RequestParams params = new RequestParams();
        params.put("categoryid",categoryid);
        params.put("isFree",isFree);
        params.put("last_id",last_id);
        params.put("PageSize", PageSize);

        String getParamString="";
        try {
            // If the token fetch throws, the suffix stays empty and the bare URL is posted.
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){
        }
        String baseUrl="https://api.cardservice.example/v1/business/template/getlist2";
        // The token is joined directly onto the path, with nothing between them.
        String requestUrl=baseUrl + getParamString;
        Log.i("cardapp",baseUrl);
        // The post is asynchronous; the listener is called later from one of the two callbacks
        // below.
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // Templates for this call come from the "list" array.
                        JSONArray templateJson = response.getJSONArray("list");
                        // last_id is read before the list is checked, so a response without it
                        // fails into the catch branch even when the list is present. toString
                        // turns a numeric 42 into "42".
                        String lastid=response.get("last_id").toString();
                        Type templateType = new TypeToken<List<CardTemplateResp>>() {
                        }.getType();
                        List<CardTemplateResp> templates = gson.fromJson(templateJson.toString(), templateType);
                        // An empty array parses to an empty list, not null, so it still reaches
                        // onFinish with the new cursor.
                        if (templates != null) {
                             Log.i("cardapp",lastid);
                            if (!isInterrupt && listener != null)
                            {Log.i("cardapp",lastid);
                            // The second argument is always the fixed string "0". The third is the
                            // cursor from this response, the form the last_id parameter takes on a
                            // following call.
                            listener.onFinish(templates,"0",lastid);}
                            else
                                isInterrupt = false;
                        } else {
                            // A null from gson is reported with the server's reason text.
                            if (!isInterrupt && listener != null)
                                listener.onFailed(reason);
                            else
                                isInterrupt = false;
                        }
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason);
                        else
                            isInterrupt = false;
                    }

                } catch (Exception e) {
                    // Catches missing keys, a wrong field type, and exceptions thrown by the
                    // listener's own onFinish, since that call sits inside the try.
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Network failures report the localized resource string and ignore responseString.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }

    /**
     * 搜索模板
     * @param last_datetime
     * @param skeys
     * @param last_id
     * @param listener
     */
    public void searchTempalte(String last_datetime,String last_id,String limits,String skeys,final GetListListener<CardTemplateResp> listener) {
        RequestParams params = new RequestParams();
        // The search sends a last_datetime cursor along with last_id, and its page size under
        // "limits".
        params.put("last_datetime", last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        params.put("skeys",skeys);

        String getParamString="";
        try {
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){
        }
        // The search endpoint sits outside the business path used by the other two calls.
        String baseUrl="https://api.cardservice.example/v1/cardtemplate/search";
        String requestUrl=baseUrl + getParamString;
        Log.i("cardapp",baseUrl);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // Search results are read from "data", not "list" as in the other two
                        // calls. A response that puts them under "list" throws into the catch
                        // branch.
                        JSONArray templateJson = response.getJSONArray("data");
                        // As in the category list, a missing last_id fails the whole response.
                        String lastid=response.get("last_id").toString();
                        Type templateType = new TypeToken<List<CardTemplateResp>>() {
                        }.getType();
                        List<CardTemplateResp> templates = gson.fromJson(templateJson.toString(), templateType);
                        if (templates != null) {
                            Log.i("cardapp",lastid);
                            if (!isInterrupt && listener != null)
                            {Log.i("cardapp",lastid);
                                // The same fixed "0" and cursor are passed as in getTempalteList.
                                listener.onFinish(templates,"0",lastid);}
                            else
                                isInterrupt = false;
                        } else {
                            if (!isInterrupt && listener != null)
                                listener.onFailed(reason);
                            else
                                isInterrupt = false;
                        }
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason);
                        else
                            isInterrupt = false;
                    }

                } catch (Exception e) {
                    // Parse and listener errors share this fixed message.
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }

    /**
     * 获取历史列表
     * @param cardid
     * @param last_id
     * @param pagesize
     * @param listener
     */
    public void getCardHistorylist(String cardid,String last_id,String pagesize,final GetListListener<CardTemplateResp> listener) {
        RequestParams params = new RequestParams();
        // The history call pages one card's templates by cardid, with the page size under
        // lowercase "pagesize".
        params.put("cardid",cardid);
        params.put("last_id",last_id);
        params.put("pagesize",pagesize);


        String getParamString="";
        try {
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){
        }
        String baseUrl="https://api.cardservice.example/v1/business/bizcard/getcardhistorylist";
        String requestUrl=baseUrl + getParamString;
        Log.i("cardapp",baseUrl);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // History entries use the same "list" array and last_id cursor as the
                        // category list, parsed into the same CardTemplateResp type.
                        JSONArray templateJson = response.getJSONArray("list");
                        String lastid=response.get("last_id").toString();
                        Type templateType = new TypeToken<List<CardTemplateResp>>() {
                        }.getType();
                        List<CardTemplateResp> templates = gson.fromJson(templateJson.toString(), templateType);
                        if (templates != null) {
                            Log.i("cardapp",lastid);
                            if (!isInterrupt && listener != null)
                            {Log.i("cardapp",lastid);
                                // A set isInterrupt flag drops this page and is cleared instead.
                                listener.onFinish(templates,"0",lastid);}
                            else
                                isInterrupt = false;
                        } else {
                            if (!isInterrupt && listener != null)
                                listener.onFailed(reason);
                            else
                                isInterrupt = false;
                        }
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason);
                        else
                            isInterrupt = false;
                    }

                } catch (Exception e) {
                    // Reached on a missing "result", "reason", "list" or "last_id", or on a
                    // listener exception.
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Transport failures give the network resource string; a set flag is cleared
                // without calling the listener.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }
}
