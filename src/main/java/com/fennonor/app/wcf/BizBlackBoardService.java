/*
 * Wraps four calls to the business server: posting new blackboard content, deleting a blackboard
 * history entry by id, paging through blackboard history, and paging through temporary card
 * members. Each method builds form parameters, appends the token from TokenHelper to a fixed path,
 * posts with the inherited client, and answers the listener from the response callbacks. A reply
 * succeeds only when its result field is "0". Otherwise onFailed gets the server's reason, a JSON
 * parse message or a localized network message. Every delivery first checks the shared isInterrupt
 * flag; a set flag blocks one delivery and is then cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.BlackBoardListResp;
import com.fennonor.app.entity.TempMemberResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetHistoryBlackBoardListener;
import com.fennonor.app.wcf.listener.GetListListener;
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
 * No state is declared here beyond what BaseService supplies, so concurrent calls on one instance
 * share the isInterrupt flag. Whichever reply arrives first consumes a set flag.
 */
public class BizBlackBoardService extends BaseService {
    public BizBlackBoardService(Context context) {
        super(context);
    }

    /***
     * 更新小黑板
     *
     * @param content
     * @param listener
     */
    public void updateBlackBoard(String content, final PostRecordResponseListener listener) {
        // Only the text is sent. The reply is read only for result and reason, so success is
        // reported with a localized release message rather than any data.
        RequestParams params = new RequestParams();
        params.put("content", content);
        // If fetching the token throws, the empty string stays and the request goes to the bare
        // path.
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }

        final String requestPath = "https://api.cardapp.example/v1/business/bizblackboard/update";
        final String requestUrl = requestPath + getParamString;
        // the token part of the url is kept out of the log
        Log.i("ender", requestPath);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    // A result of "0", compared ignoring case, is success. Any other code hands
                    // the server's reason to onFailed.
                    if (result.equalsIgnoreCase("0")) {
                        if (isInterrupt == false && listener != null) {
                            // On success the listener gets a fixed string resource, not the
                            // server's reason.
                            listener.onFinish(context.getResources().getString(R.string.release_success));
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
                } catch (Exception e) {
                    // A reply missing result or reason throws at the reads above. The caller then
                    // gets the parse message here instead of either outcome.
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
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }

    /***
     * 删除小黑板
     *
     * @param historyID
     * @param listener
     */
    public void delBlackBoard(String historyID, final PostRecordResponseListener listener) {
        RequestParams params = new RequestParams();
        // The id is sent unchanged as the historyid form field.
        params.put("historyid", historyID);
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }

        final String requestPath = "https://api.cardapp.example/v1/business/bizblackboard/deletehistory";
        final String requestUrl = requestPath + getParamString;
        // the token part of the url is kept out of the log
        Log.i("ender", requestPath);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        if (isInterrupt == false && listener != null) {
                            // Deletion success is reported with its own localized message.
                            listener.onFinish(context.getResources().getString(R.string.delete_black_success));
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
                } catch (Exception e) {
                    // A missing key, or an exception thrown inside the listener's onFinish, ends
                    // up here because both sit inside the try block.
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
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }

    /***
     * 获取最新小黑板列表
     *
     * @param last_id
     * @param limits
     * @param listener
     */
    public void getBlackBoardList(String last_id, String limits, final GetHistoryBlackBoardListener<BlackBoardListResp> listener) {
        final RequestParams params = new RequestParams();

        // last_id is the cursor returned with the previous page; limits is the page size. Both are
        // passed through as strings.
        params.put("last_id", last_id);
        params.put("limits", limits);

        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        final String requestPath = "https://api.cardapp.example/v1/business/bizblackboard/gethistorylist";
        final String requestUrl = requestPath + getParamString;
        // the token part of the url is kept out of the log
        Log.i("ender", requestPath);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        JSONArray msgJson = response.getJSONArray("data");
                        //读取分页游标
                        String lastid = response.get("last_id").toString();
                        Type msgType = new TypeToken<List<BlackBoardListResp>>() {
                        }.getType();
                        // Gson needs the TypeToken subclass to keep the generic element type.
                        // Without it the items would not be built as BlackBoardListResp.
                        List<BlackBoardListResp> blackboards = gson.fromJson(msgJson.toString(), msgType);
                        if (blackboards != null) {
                            if (isInterrupt == false && listener != null) {
                                Log.i("ender", lastid);
                                // This listener takes only the list and the cursor string. The
                                // caller passes that string back as last_id to fetch the next
                                // page.
                                listener.onFinish(blackboards, lastid);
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
                    // Reached for missing keys, wrong JSON types, or a listener that throws in
                    // onFinish. In the last case onFailed follows onFinish for the same reply.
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
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }

    /**
     *获取临时会员列表
     * @param LastUpdateTime
     * @param last_id
     * @param pageSize
     * @param group
     * @param listener
     */
    public void getTempMemberList(String LastUpdateTime,String last_id,String pageSize,String group ,final GetListListener<TempMemberResp> listener) {
        // Two cursors from the previous page are sent, the last update time and the last id, along
        // with the page size and group, all as given.
        RequestParams params = new RequestParams();
        params.put("LastUpdateTime", LastUpdateTime);
        params.put("last_id", last_id);
        params.put("pageSize", pageSize);
        params.put("group", group);

        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        final String requestPath = "https://api.cardapp.example/v1/business/cardmember/gettempcardmemberlist";
        final String requestUrl = requestPath + getParamString;

        // the token part of the url is kept out of the log
        Log.i("ender", requestPath);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                Log.i("ender", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        // MemberList, last_datetime and last_id must all be present. Any missing
                        // key throws, and the caller gets the JSON parse message.
                        JSONArray tempJson = response.getJSONArray("MemberList");
                        //读取分页游标
                        String lasttime = response.get("last_datetime").toString();
                        String lastid = response.get("last_id").toString();

                        Type tempType = new TypeToken<List<TempMemberResp>>() {
                        }.getType();
                        List<TempMemberResp> temps = gson.fromJson(tempJson.toString(), tempType);
                        if (temps != null) {
                            // The time cursor is logged before the isInterrupt check, so it
                            // appears even when the reply is then dropped.
                            Log.i("ender", lasttime);
                            if (isInterrupt == false && listener != null) {

                                Log.i("ender", lastid);
                                // Both cursors go back to the listener, time first and then id.
                                // This matches the order in which getTempMemberList takes them for
                                // the next page.
                                listener.onFinish(temps, lasttime, lastid);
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
                    // Exceptions thrown by the listener's own onFinish also land here and are
                    // reported as a parse failure.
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
                // Transport failures use a fixed localized message, since no server reason is
                // available.
                if (isInterrupt == false && listener != null) {
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }
}
