/*
 * Wraps the member-card server calls. Each public method builds form parameters, appends the
 * string from TokenHelper.FetchToken to a fixed endpoint, and posts it through the inherited
 * client with a JsonHttpResponseHandler. Each response handler reads "result" and "reason" and
 * treats a result of "0" as success. On success it maps payload fields through Gson into entity
 * objects and reports to the caller's listener with onFinish; otherwise it calls onFailed. All
 * handlers share the inherited isInterrupt flag: when it is set, the next callback to reach a
 * listener check drops its result and clears the flag instead of calling the listener. The two
 * group methods also write the group list into SharePreferenceHelper under the current shop's bid.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.AddCardMemberResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.InstallCodeResp;
import com.fennonor.app.entity.MemberDetailResp;
import com.fennonor.app.entity.MemberGroup;
import com.fennonor.app.entity.MemberTempDetailResp;
import com.fennonor.app.entity.TempMemberRequest;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own; client, gson, context and isInterrupt come from BaseService. Each
 * call returns once the post is queued, and the outcome arrives later through the listener.
 */
public class MemberService extends BaseService {
	
	/**
	 * The context handed to BaseService is used later for token lookup, resource strings and the
	 * group cache.
	 */
	public MemberService(Context context) {
		super(context);
	}
	
	/**
	 * 会员列表全局查询
	 * @param LastUpdateTime
	 * @param last_id
	 * @param PageSize
	 * @param MemberType
	 * @param Group
	 * @param listener
	 */
	public void getMemberList(String LastUpdateTime, String last_id, String PageSize,String MemberType,String Group, final GetListListener<CardMemberResp> listener){
    	// The five filter and paging values are sent unchanged as form fields; no validation or
    	// defaulting happens here.
    	RequestParams params = new RequestParams();
    	params.put("LastUpdateTime", LastUpdateTime);
    	params.put("last_id", last_id);
    	params.put("PageSize", PageSize);
    	params.put("MemberType", MemberType);
    	params.put("Group", Group);
    	
    	// Starts empty so that if FetchToken throws, the exception is swallowed and the request
    	// still goes out to the bare endpoint with nothing appended; every method in this class
    	// repeats this pattern.
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/getcardmemberlist";
		// The token string is appended with no separator added here. Only baseUrl is logged, so
		// the appended token stays out of the log.
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		// The handler is an anonymous inner class, so it captures listener and reads isInterrupt
		// and context from this service when the reply arrives, not when the request is sent.
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					// Both get calls throw JSONException when a key is absent, which drops to the
					// catch block and reports a parse error. A numeric 0 and the string "0" both
					// become "0" through toString, so either counts as success.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						// The markers last_datetime and last_id are read only on success and
						// passed to the listener with the list; their names match the
						// LastUpdateTime and last_id request fields.
						JSONArray memberJson = response.getJSONArray("MemberList");
						String lasttime = response.get("last_datetime").toString();
						String lastid = response.get("last_id").toString();
						// The anonymous TypeToken subclass keeps the generic List<CardMemberResp>
						// type at runtime, so Gson builds CardMemberResp elements instead of
						// untyped maps.
						Type type = new TypeToken<List<CardMemberResp>>() {
						}.getType();
						
						// An empty MemberList array makes Gson return an empty list, which is
						// non-null and therefore goes to onFinish rather than onFailed.
						List<CardMemberResp> arrayList = gson.fromJson(memberJson.toString(), type);
						if(arrayList != null){
							Log.i("member_api", lasttime);
							// When isInterrupt is set, the result is discarded and the flag is
							// cleared, so the first callback that reaches such a check after an
							// interruption is the one suppressed. The same guard wraps every
							// listener call in this class.
							if(!isInterrupt && listener != null){
								Log.i("member_api", lastid);
								listener.onFinish(arrayList,lasttime,lastid);
							}else{
								isInterrupt = false;
							}
						}else{
							if(!isInterrupt && listener != null){
								listener.onFailed(reason);
							}else{
								isInterrupt = false;
							}
						}
					}else{
						// A non-zero result, for example "1", lands here and passes the server's
						// reason text to the listener unchanged.
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// Parse failures report a fixed literal message rather than a string resource,
					// unlike the network branch below.
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 *	添加临时会员卡
	 * @param tempMember	请求实体类
	 * @param isSend	是否发送短信
	 * @param smsContent	短信模板
	 * @param listener
	 */
	public void addTempMember(TempMemberRequest tempMember,String isSend,String smsContent,final GetOneRecordListener<AddCardMemberResp> listener){
    	// Ten fields are copied from tempMember, plus the two SMS settings. tempMember must be
    	// non-null because its getters run before any network work. The keys mix cases, for
    	// example lower-case gender, birthday, cid and tag, and are sent exactly as written.
    	RequestParams params = new RequestParams();
    	params.put("MemberName", tempMember.getMemberName());
    	params.put("Mobile", tempMember.getMobile());
    	params.put("gender", tempMember.getGender());
    	params.put("birthday", tempMember.getBirthday());
    	params.put("Discount", tempMember.getDiscount());
    	params.put("Points", tempMember.getPoints());
    	params.put("Amount", tempMember.getAmount());
    	params.put("OldCardNo", tempMember.getOldCardNo());
    	params.put("cid", tempMember.getCid());
    	params.put("tag", tempMember.getTag());
    	params.put("IsSendSMS", isSend);
    	params.put("SMSContent", smsContent);
    	
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/addmember";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						// LocalSMS, SMSContent and Card are required. If any of them is missing,
						// the get call throws and the add is reported as a parse error, even
						// though the server returned "0".
						String LocalSMS = response.get("LocalSMS").toString();
						
						//InstallCode 仅在有实际内容时才解析
						InstallCodeResp installCodeResp = null;
						// InstallCode is parsed only when it is present, not JSON null and longer
						// than two characters. An empty object serializes to {} (length 2) and is
						// skipped, leaving installCodeResp null. A non-object value longer than
						// two characters makes getJSONObject throw and ends as a parse error.
						if(!response.isNull("InstallCode") && response.getString("InstallCode").length() > 2){
							JSONObject installCodeJson = response.getJSONObject("InstallCode");
							Type installCodeType = new TypeToken<InstallCodeResp>() {
							}.getType();
							installCodeResp =gson.fromJson(installCodeJson.toString(), installCodeType);
							Log.e("installCodeJson",String.valueOf(installCodeResp.getInstallcode()));
						}
						
						String SMSContent = response.get("SMSContent").toString();
						JSONObject cardJson = response.getJSONObject("Card");
						Type cardType = new TypeToken<CardMember2Resp>() {
						}.getType();
						CardMember2Resp card = gson.fromJson(cardJson.toString(), cardType);
						
						// The result is assembled by hand from four separately parsed parts rather
						// than mapped in one Gson pass, so InstallCode can be null while the card
						// and SMS fields are set.
						AddCardMemberResp addCardMemberResp = new AddCardMemberResp();
						addCardMemberResp.setLocalSMS(LocalSMS);
						addCardMemberResp.setCard(card);
						addCardMemberResp.setInstallCode(installCodeResp);
						addCardMemberResp.setSMSContent(SMSContent);
						
						if(addCardMemberResp != null){
							if(!isInterrupt && listener != null){
								listener.onFinish(addCardMemberResp);
							}else{
								isInterrupt = false;
							}
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 * 根据手机号码到后台检测是否存在会员
	 * @param mobile
	 * @param listener
	 */
	public void checkExsitMember(String mobile,final PostRecordResponseListener listener){
    	// Only the mobile number is sent. On success the listener receives the add_success
    	// resource string, not member data from the reply.
    	RequestParams params = new RequestParams();
    	params.put("Mobile", mobile);
    	
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/searchmemberbymobile";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						// Any result other than "0" reaches onFailed with the server's reason, so
						// callers tell outcomes apart only by which callback fires.
						if(!isInterrupt && listener != null){
							listener.onFinish(context.getResources().getString(R.string.add_success));
						}else{
							isInterrupt = false;
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 * Keyword search: it posts only Keywords and returns the matched list, using the same
	 * MemberList parsing as getMemberList.
	 */
	public void searchMember(String Keywords,final GetListListener<CardMemberResp> listener){
    	RequestParams params = new RequestParams();
    	params.put("Keywords", Keywords);
    	
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/searchmember";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						JSONArray memberJson = response.getJSONArray("MemberList");
						Type type = new TypeToken<List<CardMemberResp>>() {
						}.getType();
						
						List<CardMemberResp> arrayList = gson.fromJson(memberJson.toString(), type);
						if(arrayList != null){
							if(!isInterrupt && listener != null){
								// Passes empty strings for the two marker arguments of
								// GetListListener, because this reply is not read for
								// last_datetime or last_id.
								listener.onFinish(arrayList,"","");
							}else{
								isInterrupt = false;
							}
						}else{
							if(!isInterrupt && listener != null){
								listener.onFailed(reason);
							}else{
								isInterrupt = false;
							}
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 * Loads one member record by CID with MemberType fixed to "1". getTempMemberDetail posts to
	 * the same endpoint with "2" and maps the reply into a different class.
	 */
	public void getMemberDetail(String cid,final GetOneRecordListener<MemberDetailResp> listener){
    	RequestParams params = new RequestParams();
    	// The key here is upper-case CID, while addTempMember sends lower-case cid; the server
    	// receives each exactly as written.
    	params.put("CID", cid);
    	params.put("MemberType", "1");
    	
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/getmemberinfo";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						JSONObject memberJson = response.getJSONObject("Member");
						Type type = new TypeToken<MemberDetailResp>() {
						}.getType();
						
						// Gson maps the Member object into a single MemberDetailResp; fields it
						// cannot match keep their Java defaults.
						MemberDetailResp arrayList = gson.fromJson(memberJson.toString(), type);
						if(arrayList != null){
							if(!isInterrupt && listener != null){
								listener.onFinish(arrayList);
							}else{
								isInterrupt = false;
							}
						}else{
							if(!isInterrupt && listener != null){
								listener.onFailed(reason);
							}else{
								isInterrupt = false;
							}
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 * Same request shape as getMemberDetail but with MemberType "2"; the reply's Member object is
	 * parsed into MemberTempDetailResp instead.
	 */
	public void getTempMemberDetail(String cid,final GetOneRecordListener<MemberTempDetailResp> listener){
    	RequestParams params = new RequestParams();
    	params.put("CID", cid);
    	params.put("MemberType", "2");
    	
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/getmemberinfo";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						// A success reply that lacks Member, or carries JSON null there, makes
						// getJSONObject throw and ends as a parse error.
						JSONObject memberJson = response.getJSONObject("Member");
						Type type = new TypeToken<MemberTempDetailResp>() {
						}.getType();
						
						MemberTempDetailResp arrayList = gson.fromJson(memberJson.toString(), type);
						if(arrayList != null){
							if(!isInterrupt && listener != null){
								listener.onFinish(arrayList);
							}else{
								isInterrupt = false;
							}
						}else{
							if(!isInterrupt && listener != null){
								listener.onFailed(reason);
							}else{
								isInterrupt = false;
							}
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 * Removes a member by ObjectID. MemberType is forwarded unchanged here, unlike the two detail
	 * methods, which fix it themselves.
	 */
	public void deleteMember(String ObjectID,String MemberType,final PostRecordResponseListener listener){
    	RequestParams params = new RequestParams();
    	params.put("ObjectID", ObjectID);
    	params.put("MemberType", MemberType);
    	
    	String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/removemember";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
            public void onSuccess(int statusCode, JSONObject response) { 
                super.onSuccess(statusCode, response);
                Log.i("member_api", response.toString());
                try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//成功
						if(!isInterrupt && listener != null){
							// Success reports the delete_success resource string; nothing in the
							// reply beyond result and reason is read.
							listener.onFinish(context.getResources().getString(R.string.delete_success));
						}else{
							isInterrupt = false;
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
    }
	
	/**
	 * 修改会员卡备注信息
	 * @param tag
	 * @param Cardnum	卡号
	 * @param BizMemo	备注信息
	 * @param usericon	卡头像文件路径
	 * @param Discount	卡折扣 
	 * @param memoname 会员名称
	 * @param listener
	 */
	public void updateMemberMemo(String tag,String Cardnum,String BizMemo,String usericon,String Discount,String memoname,final GetTwoRecordListener<String> listener){
		RequestParams params = new RequestParams();
		params.put("tag", tag);
		params.put("Cardnum", Cardnum);
		params.put("BizMemo", BizMemo);
		params.put("memoname", memoname);
		params.put("Discount", Discount);
		// A null or blank usericon leaves the image field out. A path to a missing file throws
		// FileNotFoundException, whose stack trace is printed, and the request goes ahead without
		// the image.
		if(usericon !=null && usericon.trim().length() > 0){
			try {
				// With loopj's RequestParams, adding a File turns the body into a multipart
				// upload.
				params.put("usericon", new File(usericon));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	    	
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
			
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/updatecardmemo";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
	        public void onSuccess(int statusCode, JSONObject response) { 
	            super.onSuccess(statusCode, response);
	            Log.i("member_api", response.toString());
	            try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//获取数据成功
						// On success, usericon and clientname from the reply go to onFinish in
						// that order. Both keys must exist, or the update is reported as a parse
						// error.
						String usericon = response.get("usericon").toString();
						String clientname = response.get("clientname").toString(); 
						if(!isInterrupt && listener != null){
							listener.onFinish(usericon,clientname);
						}else{
							isInterrupt = false;
						}
					}else{//更新失败
						if(!isInterrupt && listener != null){
							// Unlike most failure paths here, the message is the error resource
							// string immediately followed by the server's reason, with no
							// separator added: for a reason X, the listener gets the error text
							// and then X.
							listener.onFailed(""+context.getResources().getString(R.string.error) + reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
	        }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
	}
	
	/**
	 * Changes the tag on one card. The key here is CardNum, while updateMemberMemo sends Cardnum,
	 * and the server sees each exactly as written.
	 */
	public void updateMemberTag(String Cardnum,String Tag,final PostRecordResponseListener listener){
		RequestParams params = new RequestParams();
		params.put("CardNum", Cardnum);
		params.put("Tag", Tag);
	    	
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
			
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/changemembercardtag";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
	        public void onSuccess(int statusCode, JSONObject response) { 
	            super.onSuccess(statusCode, response);
	            Log.i("member_api", response.toString());
	            try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if(result.equalsIgnoreCase("0")){//调整成功
						if(!isInterrupt && listener != null){
							// Success reports update_success; the reply is not read beyond result
							// and reason.
							listener.onFinish(context.getResources().getString(R.string.update_success));
						}else{
							isInterrupt = false;
						}
					}else{
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
	        }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
	}
	
	/**
	 * 修改临时会员卡信息
	 * @param usericon
	 * @param tag
	 * @param Mobile
	 * @param OldCardNo
	 * @param Discount
	 * @param Memo
	 * @param tcid
	 * @param Gender
	 * @param Birthday
	 * @param memoname
	 * @param listener
	 */
	public void updateTempMember(String usericon,String tag,String Mobile,String OldCardNo,String Discount,String Memo,String tcid,String Gender,String Birthday,String memoname,final GetTwoRecordListener<String> listener){
		RequestParams params = new RequestParams();
		// The image is skipped only for a null or empty path. A whitespace-only path still reaches
		// new File, and any exception from attaching it is caught and only logged, so the request
		// proceeds without the image.
		if(usericon != null && usericon.length() > 0){
			try {
                params.put("usericon", new File(usericon));
            } catch (Exception e) {
            	Log.i("updateCardImage", "上传图片为空");
            }
		}
	  	// The other nine fields are sent as given, keyed with mixed-case names such as lower-case
	  	// gender and birthday.
	  	params.put("tag", tag);
	    params.put("Mobile", Mobile);
	    params.put("gender", Gender);
	    params.put("birthday", Birthday);
    	params.put("OldCardNo", OldCardNo);
	    params.put("Discount", Discount);
	    params.put("Memo", Memo);
	    params.put("tcid", tcid);
	    params.put("memoname", memoname);
	    	
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
			
		String baseUrl = "https://api.membercard.example/v1/business/cardmember/updatetempmember";
		String requestUrl = baseUrl + getParamString;
		Log.i("member_api", baseUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){ 
			@Override
	        public void onSuccess(int statusCode, JSONObject response) { 
	            super.onSuccess(statusCode, response);
	            Log.i("member_api", response.toString());
	            try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
				    // Success mirrors updateMemberMemo by returning usericon and clientname, but
				    // failure passes the bare reason without the error prefix.
				    if(result.equalsIgnoreCase("0")){//获取数据成功
						String usericon = response.get("usericon").toString();
						String clientname = response.get("clientname").toString(); 
				        if(!isInterrupt && listener != null){
				            listener.onFinish(usericon,clientname);
					    }else{
						    isInterrupt = false;
					    }
				    }else{//更新失败
						if(!isInterrupt && listener != null){
							listener.onFailed(reason);
						}else{
							isInterrupt = false;
						}
				    }
				} catch (Exception e) {
					if(!isInterrupt && listener != null){
						listener.onFailed("JSON 解析错误");
					}else{
						isInterrupt = false;
					}
				}
	        }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!isInterrupt && listener != null){
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				}else{
					isInterrupt = false;
				}
			}
			
		});
	}
	
	/**
	 * *************************************************************************************
	 * ****会员分组
	 */
	public void memberGroup(final PostRecordResponseListener listener){
		
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}	
		String baseUrl = "https://api.membercard.example/v1/business/cardgroup/getlist";
		String requestUrl = baseUrl + getParamString;
		Log.i("OBTAIN_GROUP_URL", baseUrl);
		// client.post is called without RequestParams, so the request sends no form fields; only
		// the URL carries the appended token string.
		client.post(requestUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("member_api", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Groups are read from the key list here, not MemberList as in the member
						// queries.
						JSONArray groupJsonArray = response.getJSONArray("list");
						// A new default Gson is created instead of using the inherited gson field,
						// so any settings on that field do not apply to this parse.
						Gson gson = new Gson();
						Type type = new TypeToken<List<MemberGroup>>() {
							}.getType();
						List<MemberGroup> list = gson.fromJson(groupJsonArray.toString(), type); 
						if (list != null) {
					        //保存
							SharePreferenceHelper.saveMemberGroup(context,SharePreferenceHelper.GetShop(context).getBid(), list);
							if (!isInterrupt && listener != null) {
								listener.onFinish(context.getResources().getString(R.string.download_true));
							} else {
								isInterrupt = false;
							}
						} 
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * 修改分组
	 * @param group
	 * @param listener
	 */
	public void updateMemberGroup(final List<MemberGroup> group,final PostRecordResponseListener listener){
		// The whole group list is serialized into one JSON string and sent as the updatetags
		// field; Gson writes a null list as the text null.
		String shopJson = gson.toJson(group).toString();
		Log.i("group", gson.toJson(group).toString());
		RequestParams params = new RequestParams();
		params.put("updatetags",shopJson.toString());
		    	
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.membercard.example/v1/business/cardgroup/updateall";
		String requestUrl = baseUrl + getParamString;
		Log.i("UPDATE_GROUP_URL", baseUrl);
		client.post(requestUrl, params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("member_api", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// On success the cache is overwritten with the list that was sent, since
						// the reply is read only for result and reason. A null list skips the
						// cache and reports the server's reason as a failure.
						if (group != null) {
							Log.i("group_cache", group.toString());
							SharePreferenceHelper.saveMemberGroup(context,SharePreferenceHelper.GetShop(context).getBid(), group);
							if (!isInterrupt && listener != null) {
							    Log.i("member_api", group.toString());
								listener.onFinish(context.getResources().getString(
										R.string.modify_groupname_success));
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// This is the only catch block in the class that prints the stack trace before
					// reporting the parse error.
					e.printStackTrace();
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// String.valueOf turns a null content into the text null, so Log.i never receives
				// a null message.
				Log.i("failed", String.valueOf(content));
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(
							R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
}
