/*
 * Lists, adds and removes message-board templates through three endpoints. Each URL is built by
 * appending the TokenHelper token string to a fixed path, and each request is posted through the
 * inherited client. Responses use the same contract as the member-query calls: result "0" means
 * success and reason carries the server's failure text. Outcomes reach the listener only when
 * isInterrupt is clear and a listener is set; otherwise the flag is reset. The list call passes
 * paging markers back to its GetListListener, while add and delete report fixed localized strings
 * on success.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.MessageTemplateListResp;
import com.fennonor.app.helper.TokenHelper;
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

public class MessageTemplateService extends BaseService {

	public MessageTemplateService(Context context) {
		super(context);
	}
	
	//获取留言板模板列表
	public void getMessageTemplateList(String LastUpdateTime,String last_id,String pageSize,final GetListListener<MessageTemplateListResp> listener){
		// The three paging inputs are sent as form fields under exactly these names, which are
		// case-sensitive to the server.
		RequestParams params = new RequestParams();
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("last_id", last_id);
		params.put("pageSize", pageSize);
		String getParamString = "";
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 
		
 		String requestUrl = "https://api.cardapp.example/v1/business/messagetemplate/getlist" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
					try{
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						if (result.equalsIgnoreCase("0")) {
							// The response body is logged only once the result is success and the
							// array has been found, unlike add and delete, which log every reply.
							JSONArray msgJson = response.getJSONArray("TemplateMsgArray");
							Log.i("ender", response.toString());
							
							//获取最后更新时间与最后模板id
							String lasttime = response.get("LastUpdateTime").toString();
							// LastUpdateTime and last_id come back under the same names the
							// request sends. If either is missing, get throws and the page is
							// reported as a parse error even though the template array was read.
							String lastid = response.get("last_id").toString();
							
							
							Type msgType = new TypeToken<List<MessageTemplateListResp>>(){}.getType(); 
							
							List<MessageTemplateListResp> msgs = gson.fromJson(msgJson.toString(), msgType);
							
							if(msgs != null)
							{
								// lasttime is logged whenever the list parses, but lastid is
								// logged only when the result is actually delivered.
								Log.i("ender", lasttime);
								if (!isInterrupt && listener != null)
								{
									Log.i("ender", lastid);
									// The list and both markers are handed over together, so a
									// caller that keeps them has the values to send as the next
									// call's LastUpdateTime and last_id.
									listener.onFinish(msgs,lasttime,lastid);
								}
								else 
									isInterrupt= false;
							}
							else
							{
								if (!isInterrupt && listener != null)
									listener.onFailed(reason);
								else 
									isInterrupt= false;
							}
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
	
	//增加留言板模板
	public void addMessageTemplate(String Title,String Content,final PostRecordResponseListener listener){
		// Title and Content are sent as capitalised form fields, and nothing is read from the
		// success response beyond result and reason.
		RequestParams params = new RequestParams();
		params.put("Title", Title);
		params.put("Content", Content);
		String getParamString = "";
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 

 		String requestUrl = "https://api.cardapp.example/v1/business/messagetemplate/add" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
			requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
					try{
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						if (result.equalsIgnoreCase("0")) {
							
							// The success text comes from the add_information_template string
							// resource, not from the response.
							if (!isInterrupt && listener != null)
								listener.onFinish(context.getResources().getString(R.string.add_information_template));
							else 
								isInterrupt= false;
							
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
					}
				}
				
				
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
	//删除留言板模板
	public void delMessageTemplate(String ID,final PostRecordResponseListener listener){
		RequestParams params = new RequestParams();
		// The template is identified by a single ID field, and no other data is sent.
		params.put("ID", ID);
		String getParamString = "";
 		try {
 			getParamString = TokenHelper.FetchToken(context);
 		} catch (Exception e) {
 		} 

 		String requestUrl = "https://api.cardapp.example/v1/business/messagetemplate/remove" + getParamString;
		// log without the token
		Log.i("ender", requestUrl.replace(getParamString, ""));
		client.post(
				requestUrl,
			params,
			new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("ender", response.toString());
					try{
						String result = response.get("result").toString();
						String reason = response.get("reason").toString();
						
						if (result.equalsIgnoreCase("0")) {
							
							// As with add, success reports a localized resource string, here
							// delete_modules_success, so the caller cannot tell which template was
							// removed.
							if (!isInterrupt && listener != null)
								listener.onFinish(context.getResources().getString(R.string.delete_modules_success));
							else 
								isInterrupt= false;
							
						} else {
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else 
								isInterrupt= false;
						}
					}catch (Exception e) {
						if (!isInterrupt && listener != null)
							listener.onFailed("JSON 解析错误");
						else 
							isInterrupt= false;
					}
				}
				
				
				// A transport failure reports the localized network-failure string, the same
				// message every method here uses when the post itself fails.
				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
					else 
						isInterrupt= false;
				}
			});
	}
	
}
