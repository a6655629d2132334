/*
 * Sends branch requests to a remote HTTP API to list branches, fetch one, add or update one, and
 * delete one, and hands each outcome to the caller's listener. Each method builds form parameters,
 * appends a token string from TokenHelper to a fixed endpoint URL, and posts through the inherited
 * client. Each response is read as a JSON object. A "result" of "0" means success; any other value
 * passes the "reason" field to onFailed. All callbacks share the inherited isInterrupt flag: when
 * it is set, or no listener was given, the outcome is dropped and the flag is cleared instead.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.BranchResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网点相关服务
 *
 */
public class BranchService extends BaseService{

	/**
	 * Passes the context to BaseService, which supplies the client, gson, isInterrupt and the
	 * context used for resource lookups in every callback below.
	 */
	public BranchService(Context context){
		super(context);
	}

    /**
     * 获取网点列表
     * @param listener
     */
    public void getBranchList(final GetOneRecordCodeListenr<List<BranchResp>> listener) {
        // The list request posts no body fields, so the token appended to the URL is the only
        // input sent.
        RequestParams params = new RequestParams();
        String getParamString="";
        // If fetching the token throws, the suffix stays empty and the request goes to the bare
        // endpoint URL.
        try {
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){

        }
        String baseUrl="https://api.cardservice.example/v1/business/bizbranch/getlist";
        // The token string is joined to the path with nothing between them, so any separator the
        // URL needs must come from TokenHelper.
        String requestUrl=baseUrl + getParamString;
        // Logs only the base URL, so the token suffix never appears in the log.
        Log.i("branch",baseUrl);
        // The handler's callbacks run after the post returns, so this method returns before the
        // listener hears anything.
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("branch", response.toString());
                try {
                    // Both fields are read before the result is checked. org.json's get throws if
                    // either key is absent, which lands in the catch branch and reports a parse
                    // error instead of the server's reason.
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // On success the records sit under "list" as a JSON array. The anonymous
                        // TypeToken subclass keeps the List element type at runtime, so gson
                        // builds BranchResp objects and not plain maps.
                        JSONArray branchJson = response.getJSONArray("list");
                        Type branchtype = new TypeToken<List<BranchResp>>() {
                        }.getType();
                        List<BranchResp> branchResps = gson.fromJson(branchJson.toString(), branchtype);
                        // An empty array "[]" parses to an empty list, not null, so an empty
                        // result still reaches onFinish.
                        if (branchResps != null) {
                            // A set isInterrupt flag swallows this one result and is cleared, so
                            // the next request reports normally. A null listener takes the same
                            // branch and also clears the flag.
                            if (!isInterrupt && listener != null)
                                listener.onFinish(branchResps);
                            else
                                isInterrupt = false;
                        } else {
                            // A null result from gson is reported as a failure carrying the
                            // server's reason text, with an empty second argument.
                            if (!isInterrupt && listener != null)
                                listener.onFailed(reason, "");
                            else
                                isInterrupt = false;
                        }
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason, "");
                        else
                            isInterrupt = false;
                    }
                } catch (Exception e) {
                    // The listener calls sit inside the try, so an exception thrown by the
                    // listener's own onFinish also ends here and triggers onFailed with the
                    // parse-error text.
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误", "");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Transport failures report the localized network_connection_isfailed string and
                // ignore responseString.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed), "");
                else
                    isInterrupt = false;
            }
        });
    }

    /**
     * 获取网点
     * @param listener
     */
    public void getBranch(String id,final GetOneRecordCodeListenr<BranchResp> listener) {
        RequestParams params = new RequestParams();
        // The branch id goes as a form field in the post body, while the token rides on the URL.
        params.put("id",id);

        String getParamString="";
        try {
            // A failed token fetch leaves the suffix empty, as in the list call.
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){

        }
        String baseUrl="https://api.cardservice.example/v1/business/bizbranch/getbranch";
        String requestUrl=baseUrl + getParamString;
        Log.i("branch",baseUrl);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("branch", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // The single record is a JSON object under "data", unlike the "list" array
                        // read by getBranchList. A missing or non-object "data" throws into the
                        // catch branch.
                        JSONObject branchJson = response.getJSONObject("data");
                        Type branchtype = new TypeToken<BranchResp>() {
                        }.getType();
                        BranchResp branchResps = gson.fromJson(branchJson.toString(), branchtype);
                        if (branchResps != null) {
                            // Same drop-and-clear rule on isInterrupt as the list call.
                            if (!isInterrupt && listener != null)
                                listener.onFinish(branchResps);
                            else
                                isInterrupt = false;
                        } else {
                            if (!isInterrupt && listener != null)
                                listener.onFailed(reason, "");
                            else
                                isInterrupt = false;
                        }
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason, "");
                        else
                            isInterrupt = false;
                    }
                } catch (Exception e) {
                    // Covers missing keys, a wrong "data" type and exceptions from the listener
                    // itself.
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误", "");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed), "");
                else
                    isInterrupt = false;
            }
        });
    }
    /**
     * 新增网点，id 不为空时更新网点
     * @param name
     * @param tel
     * @param lon
     * @param lat
     * @param listener
     */
    public void addBranch(final String id,String name,String tel,String addr,Double lon,Double lat,String isshow,final PostRecordResponseListener listener) {
        RequestParams params = new RequestParams();
        // A null id omits the field and selects the add endpoint. Any non-null id, even "", is
        // sent and selects update; for example, id "" posts id="" to the update URL.
        if(id!=null)
            params.put("id",id);
        params.put("name",name);
        params.put("tel",tel);
        params.put("addr",addr);
        // String concatenation turns 121.5 into "121.5" and a null Double into the text "null", so
        // both fields are always sent.
        params.put("lon",""+lon);
        params.put("lat",""+lat);
        params.put("isshow",isshow);

        String getParamString="";
        try {
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){
        }
        String baseUrl="https://api.cardservice.example/v1/business/bizbranch/add";
        // This check must match the one above, so the id field only ever goes to the update
        // endpoint.
        if(id!=null)
            baseUrl="https://api.cardservice.example/v1/business/bizbranch/update";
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
                    // Success reads no payload; only the result code matters.
                    if (result.equalsIgnoreCase("0")) {
                        // The inner if/else on id is the whole body of the outer if, so the
                        // trailing else belongs to the outer check and clears the flag. The
                        // message is update_success when an id was given and add_branch_success
                        // otherwise.
                        if (!isInterrupt && listener != null)
                            if(id!=null)
                                listener.onFinish(context.getResources().getString(R.string.update_success));
                            else
                                listener.onFinish(context.getResources().getString(R.string.add_branch_success));
                        else
                            isInterrupt = false;
                    } else {
                        // PostRecordResponseListener.onFailed takes one argument, unlike the
                        // two-argument failure callback used by the get methods.
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason);
                        else
                            isInterrupt = false;
                    }
                } catch (Exception e) {
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // The network failure text is the same resource string the other calls use.
                if (!isInterrupt && listener != null)
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                else
                    isInterrupt = false;
            }
        });
    }

    /**
     * 删除网点
     * @param id
     * @param listener
     */
    public void deleteBranch(String id,final PostRecordResponseListener listener) {
        RequestParams params = new RequestParams();
        // The id of the branch to remove is the only body field.
        params.put("id",id);

        String getParamString="";
        try {
            getParamString= TokenHelper.FetchToken(context);
        }
        catch (Exception e){
        }
        String baseUrl="https://api.cardservice.example/v1/business/bizbranch/delete";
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
                    // Success reports the localized delete_success text; nothing else in the
                    // response is used.
                    if (result.equalsIgnoreCase("0")) {
                        if (!isInterrupt && listener != null)
                            listener.onFinish(context.getResources().getString(R.string.delete_success));
                        else
                            isInterrupt = false;
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason);
                        else
                            isInterrupt = false;
                    }
                } catch (Exception e) {
                    // Reached when "result" or "reason" is missing, or when the listener throws.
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

}
