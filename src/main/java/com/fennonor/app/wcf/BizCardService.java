/*
 * Fetches one business card by id and uploads a card's front image. Each call posts form fields
 * with a token appended to a fixed path, parses the cardinfo object of the reply into a
 * BizCardResp, and passes it to a GetOneRecordListener. Success requires the result field to be
 * "0". Other codes, JSON errors and transport failures go to onFailed with the server's reason, a
 * parse message or a localized network string. Listener calls happen only while the inherited
 * isInterrupt flag is false.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 名片相关接口服务
 */
public class BizCardService extends BaseService {
    public BizCardService(Context context) {
        super(context);
    }

    /**
     * 获取名片对象
     *
     * @param cardid   名片id
     * @param listener
     */
    public void getBizCardDetail(String cardid, final GetOneRecordListener<BizCardResp> listener) {
        RequestParams params = new RequestParams();
        params.put("cardid", cardid);

        // If fetching the token throws, the empty string stays and the request goes to the bare
        // path.
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }

        final String requestPath = "https://api.cardapp.example/v1/business/bizcard/getdetailinfo";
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
                    // Only a result of "0", compared ignoring case, leads to parsing the card.
                    if (result.equalsIgnoreCase("0")) {
                        // cardinfo is read as a single object, not a list. A missing key or a
                        // non-object value throws and ends in the parse message.
                        JSONObject Json = response.getJSONObject("cardinfo");
                        Type jsonType = new TypeToken<BizCardResp>() {
                        }.getType();
                        // Gson maps the object's fields onto BizCardResp by name, using the
                        // TypeToken built just above.
                        BizCardResp entity = gson.fromJson(Json.toString(), jsonType);
                        if (entity != null) {
                            if (isInterrupt == false && listener != null) {
                                listener.onFinish(entity);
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
                        }
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown by the listener's onFinish, which runs inside
                    // the try block.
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
     *上传名片图片
     *
     * @param cardid
     * @param cardname
     * @param frontimageurl
     * @param backimageurl
     * @param isTempalte  模板生成
     * @param listener
     */
    public void updateCardImage(String cardid, String cardname, String frontimageurl, String backimageurl, Boolean isTempalte, final GetOneRecordListener<BizCardResp> listener) {
        RequestParams params = new RequestParams();
        params.put("cardid", cardid);
        params.put("cardname", cardname);
        // isTempalte is unboxed here, so passing null throws before any request is made. When
        // true, frontimageurl is sent as plain text. When false, it is treated as a local file
        // path and the file is attached, which makes the request multipart.
        if (isTempalte) {
            params.put("frontimageurl", frontimageurl);
        } else {
            try {
                params.put("frontimageurl", new File(frontimageurl));
            } catch (Exception e) {
                // If the file cannot be attached, for example because the path names no readable
                // file, only a log line is written. The request still goes out without the
                // frontimageurl field.
                Log.i("updateCardImage", "上传图片为空");
            }
        }
        String getParamString = "";
        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        final String requestPath = "https://api.cardapp.example/v1/business/bizcard/updateimage";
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
                        // The reply carries the updated card, parsed the same way as in
                        // getBizCardDetail.
                        JSONObject Json = response.getJSONObject("cardinfo");
                        Type jsonType = new TypeToken<BizCardResp>() {
                        }.getType();
                        BizCardResp entity = gson.fromJson(Json.toString(), jsonType);
                        if (entity != null) {
                            if (isInterrupt == false && listener != null) {
                                listener.onFinish(entity);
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
                    // Missing keys, wrong JSON types and exceptions from the listener's onFinish
                    // are all reported with the same parse message.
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
                    // Transport failures get a fixed localized network message.
                    listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
                } else {
                    isInterrupt = false;
                }
            }
        });
    }
}
