/*
 * Wraps the merchant back end's message, vote, event and temporary-card endpoints in asynchronous
 * POST calls, and hands the decoded results to caller listeners. Each public method fills
 * RequestParams and appends whatever TokenHelper.FetchToken returns to a fixed endpoint URL. It
 * then posts through the client with a JsonHttpResponseHandler. Every handler reads "result" and
 * "reason" and treats result "0" as success; the fetch methods map payload sections to entity
 * types with gson. The shared isInterrupt flag gates each delivery: while it is set, the next
 * callback is dropped and the flag is cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.EventsDetailsResp;
import com.fennonor.app.entity.EventsJoinResp;
import com.fennonor.app.entity.EventsResp;
import com.fennonor.app.entity.MessageFeeResp;
import com.fennonor.app.entity.MessageListResp;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.TempMemberResp;
import com.fennonor.app.entity.VoteInfo;
import com.fennonor.app.entity.VoteItem;
import com.fennonor.app.entity.VoteItemResp;
import com.fennonor.app.entity.VoteResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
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
 * Declares no fields of its own; the context, client, gson and isInterrupt members used below are
 * reached through BaseService.
 */
public class MessageService extends BaseService {

	/**
	 * The context goes up to BaseService and is used later for TokenHelper.FetchToken and for
	 * looking up the localized network-failure and delete-success strings.
	 */
	public MessageService(Context context) {
		super(context);
	}
    
	/**
	 * 计算卡券的费用数据
	 * @param MemberType 会员类型
	 * @param Group 会员分组的ID
	 */
	public void calFee(String MemberType, String Group, final GetOneRecordListener<MessageFeeResp> listener) {

		RequestParams params = new RequestParams();
		// Both values are sent as plain form fields, exactly as the caller gave them.
		params.put("Group", Group);
		params.put("MemberType", MemberType);

		String getParamString = "";
		try {
			// If FetchToken throws, the exception is swallowed and getParamString stays empty, so
			// the request still goes out to the bare endpoint URL.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/bmessage/getbillinginfo";
		// No separator is inserted, so any query delimiter has to be part of the returned token
		// string itself.
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		// The POST is asynchronous: calFee returns at once and the listener is reached later
		// through onSuccess or onFailure below.
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				// The full response JSON is written to the log at info level.
				Log.i("cardapp", arg1.toString());

				try {
					// get throws JSONException when result or reason is absent, which lands in the
					// catch below and turns a reply missing either key into the generic
					// parse-error message, even if result was 0.
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					// The comparison is on the string form, so a numeric 0 and a string "0" both
					// count as success; any other value, including "00", is reported to the
					// listener with reason.
					if (result.equalsIgnoreCase("0")) {
						// Only the TotalFee object of a successful reply reaches the listener;
						// getJSONObject throws if it is missing or not an object, which ends in
						// the parse-error branch.
						JSONObject feeJson = arg1.getJSONObject("TotalFee");

						// The anonymous TypeToken subclass captures the target type for gson; for
						// a non-generic class this matches passing MessageFeeResp.class.
						Type feeType = new TypeToken<MessageFeeResp>() {
						}.getType();
						MessageFeeResp member = gson.fromJson(
								feeJson.toString(), feeType);

						// A null mapping result is treated as failure, passing on the server's
						// reason text even though result was 0.
						if (member != null) {
							// When isInterrupt is set the result is discarded and the flag reset;
							// when listener is null the flag is also set to false, which changes
							// nothing because it was already false.
							if (!isInterrupt && listener != null) {
								listener.onFinish(member);
							} else {
								// isInterrupt is shared by every request on this instance, so
								// setting it while two calls are in flight suppresses whichever
								// callback arrives first, not necessarily the one meant.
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
					if (!isInterrupt && listener != null) {
						// Any exception thrown inside the try ends here, including one thrown by
						// the listener's own onFinish, so such a listener can also receive
						// onFailed for the same request.
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					// The Throwable and response text are ignored; the listener only gets the
					// localized network_connection_isfailed string.
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * 发送消息
	 * @param Title 消息标题
	 * @param Content 消息内容
	 * @param CheckBilling 是否验证余额 true验证 false 不验证
	 * @param Cardnums 会员编号
	 * @param imageurl 图片的本地路径，为空时不上传图片
	 * @param outlink 外部的链接地址
	 * @param voteItem 投票选项列表
	 * @param optionType 投票选项类型
	 * @param msgType 消息类型
	 * @param listener 返回发送结果，无短信信息时返回null
	 */
	public void sendMessage3(String Title,String Content, String CheckBilling,String Cardnums,String imageurl,String outlink,List<String> voteItem,String optionType,String msgType,
			final GetOneRecordListener<SendSMSResp> listener) {
		
		// gson turns the option list into JSON array text, for example a list of "Yes" and "No"
		// becomes ["Yes","No"]; a null list becomes the text null. The text is also logged at
		// error level.
		String voteItems=gson.toJson(voteItem);
		Log.e("voteItem", voteItems);

		RequestParams params = new RequestParams();
		params.put("Title", Title);
		params.put("Content", Content);
		params.put("CheckBilling", CheckBilling);
		params.put("Cardnums", Cardnums);
		params.put("outlink", outlink);
		params.put("voteItem", voteItems);
		params.put("optionType", optionType);
		params.put("msgType", msgType);
		// A non-blank path switches the request to a file upload; a null or whitespace-only path
		// sends an empty imageurl field instead.
		if (imageurl != null&& imageurl.trim().length() > 0) {
			try {
				// If the file cannot be opened the exception is only printed, and the request
				// still goes out with no imageurl field at all, neither a file nor an empty
				// string.
				params.put("imageurl", new File(imageurl));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}else{
			params.put("imageurl","");
		}

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/bmessage/sendmsg2multimember3";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		// The remaining fields are sent unchanged; this method does not check CheckBilling,
		// optionType or msgType itself.
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// A missing or null SMSMessage, or one whose text is at most five
						// characters, counts as no SMS data and the listener gets onFinish(null).
						// An empty object reads as {} of length 2 and takes this path. isNull runs
						// first so getString is never reached for a missing key.
						if(arg1.isNull("SMSMessage")||arg1.getString("SMSMessage").length()<=5){
							if (!isInterrupt && listener != null) {
								listener.onFinish(null);
							} else {
								isInterrupt = false;
							}
							
						}else{
							// Reaching here requires SMSMessage to be an object; a plain string
							// longer than five characters makes getJSONObject throw and the caller
							// sees the parse-error message.
							JSONObject smsJson = arg1.getJSONObject("SMSMessage");
							// This local msgType shadows the msgType parameter inside the
							// callback; the parameter's value was already placed in the request.
							Type msgType = new TypeToken<SendSMSResp>() {
							}.getType();
							SendSMSResp msgs = gson.fromJson(smsJson.toString(),msgType);

							if (!isInterrupt && listener != null) {
								listener.onFinish(msgs);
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
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					// As in calFee, transport failures reach the caller only as the localized
					// network-failure text.
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * 获取留言的列表
	 * @param LastUpdateTime 最后更新的时间
	 * @param last_id 上一次请求最大的id
	 * @param pageSize 请求数据的条数
	 * @param listener 返回留言列表、最后更新时间和最后的id
	 */
	public void getMessageList(String LastUpdateTime, String last_id,String pageSize,
			final GetListListener<MessageListResp> listener) {

		// LastUpdateTime and last_id are cursor inputs; onFinish later hands back last_datetime
		// and last_id from the reply in the same roles.
		RequestParams params = new RequestParams();
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("last_id", last_id);
		params.put("pageSize", pageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/bmessage/getmsglist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// MsgArray, last_datetime and last_id must all be present on success; if
						// any is missing the JSON getters throw and the caller gets the
						// parse-error message instead of a partial list.
						JSONArray msgJson = arg1.getJSONArray("MsgArray");
						String lasttime = arg1.get("last_datetime").toString();
						String lastid = arg1.get("last_id").toString();

						Type msgType = new TypeToken<List<MessageListResp>>() {
						}.getType();
						// An empty MsgArray maps to an empty list, which still counts as success
						// and is delivered with the new cursor values.
						List<MessageListResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);

						if (msgs != null) {
							Log.i("cardapp", lasttime);
							if (!isInterrupt && listener != null) {
								Log.i("cardapp", lastid);
								// The arguments are the parsed list, then the reply's
								// last_datetime, then its last_id, all as strings.
								listener.onFinish(msgs, lasttime, lastid);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	/**
	 * 获取某一条活动信息的内容
	 * @param id 活动ID
	 * @param listener 返回活动信息及参与人员
	 */
	public void getEventsInfo(String id,
			final GetOneRecordListener<EventsDetailsResp> listener) {

		RequestParams params = new RequestParams();
		// Only the event id is sent; the reply must carry both the event and its participants.
		params.put("id", id);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/events/getinfo";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Both info and join_users must be JSON objects; an array under join_users
						// makes getJSONObject throw and the caller sees the parse-error message.
						JSONObject voteinfoJson = arg1.getJSONObject("info");
						JSONObject voteitemJson = arg1.getJSONObject("join_users");

						Type voteinfoType = new TypeToken<EventsResp>() {
						}.getType();
						EventsResp eventsResp = gson.fromJson(
								voteinfoJson.toString(), voteinfoType);
						
						Type voteitemType = new TypeToken<EventsJoinResp>() {
						}.getType();
						EventsJoinResp join_users = gson.fromJson(
								voteitemJson.toString(), voteitemType);
						
						// The two parsed parts are wrapped in a new EventsDetailsResp. Neither
						// part is null-checked, so a null from gson for either one still reaches
						// onFinish inside the wrapper.
						EventsDetailsResp voteInfo=new EventsDetailsResp();
						voteInfo.setInfo(eventsResp);
						voteInfo.setJoin_users(join_users);
						
						if (voteInfo != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(voteInfo);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	
	/**
	 * 获取某一条选项人员得票列表的内容
	 * @param id 投票ID
	 * @param item_id 选项id
	 * @param last_id 最后一次请求的id
	 * @param pagesize 获取的载入数目
	 * @param listener 返回投票人员列表和最后的id
	 */
	public void getVoteItem(String id,String item_id,String last_id,String pagesize,
			final GetListListener<VoteItemResp> listener) {

		// id selects the vote and item_id one of its options; last_id and pagesize page through
		// the voters, with the key spelled pagesize here.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("item_id", item_id);
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/vote/getvoteuserlist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// The reply carries no timestamp, so onFinish receives an empty string in
						// the time slot and only last_id serves as the cursor.
						JSONArray msgJson = arg1.getJSONArray("list");
						String lastid = arg1.get("last_id").toString();

						Type msgType = new TypeToken<List<VoteItemResp>>() {
						}.getType();
						List<VoteItemResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);

						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								Log.i("cardapp", lastid);
								listener.onFinish(msgs,"", lastid);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	/**
	 * 获取投票的列表
	 * @param LastUpdateTime 最后更新的时间
	 * @param last_id 上一次请求最大的id
	 * @param pageSize 请求数据的条数
	 * @param listener 返回投票列表和最后的id
	 */
	public void getVoteList(String LastUpdateTime, String last_id,String pageSize,
			final GetListListener<VoteResp> listener) {

		// Same request fields as getMessageList, but the reply is read for list and last_id only,
		// so LastUpdateTime is sent and never returned.
		RequestParams params = new RequestParams();
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("last_id", last_id);
		params.put("pageSize", pageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/vote/getlist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// list must be an array and last_id present; if either is missing the
						// caller gets the parse-error message.
						JSONArray msgJson = arg1.getJSONArray("list");
						String lastid = arg1.get("last_id").toString();

						Type msgType = new TypeToken<List<VoteResp>>() {
						}.getType();
						List<VoteResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);

						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								Log.i("cardapp", lastid);
								listener.onFinish(msgs,"", lastid);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	
	/**
	 * 获取某一条投票信息的内容
	 * @param id 投票ID
	 * @param listener 返回投票信息及选项
	 */
	public void getVoteInfo(String id,
			final GetOneRecordListener<VoteInfo> listener) {

		RequestParams params = new RequestParams();
		// Only the vote id is sent; the reply supplies the vote header and its options separately.
		params.put("id", id);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/vote/getinfo";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						JSONObject voteinfoJson = arg1.getJSONObject("info");
						// vote_item is read as an array, unlike join_users in getEventsInfo, and
						// becomes a List of VoteItem.
						JSONArray voteitemJson = arg1.getJSONArray("vote_item");

						Type voteinfoType = new TypeToken<VoteResp>() {
						}.getType();
						VoteResp vote = gson.fromJson(
								voteinfoJson.toString(), voteinfoType);
						
						Type voteitemType = new TypeToken<List<VoteItem>>() {
						}.getType();
						List<VoteItem> voteitem = gson.fromJson(
								voteitemJson.toString(), voteitemType);
						
						// The wrapper is filled before the null test, so the check below looks
						// only at the parsed info.
						VoteInfo voteInfo=new VoteInfo();
						voteInfo.setInfo(vote);
						voteInfo.setVote_item(voteitem);
						
						// Success depends only on info mapping to a non-null VoteResp; a null
						// option list is still delivered inside the wrapper.
						if (vote != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(voteInfo);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	

	
	
	/**
	 * 获取活动报名参与参加的或不参加的人员列表
	 * @param id 活动ID
	 * @param is_join 请求类型
	 * @param last_id 最后一个请求的id
	 * @param pagesize 获取的载入数目
	 * @param listener 返回人员列表和最后的id
	 */
	public void getEventsJoinUserList(String id,String is_join,String last_id,String pagesize,
			final GetListListener<VoteItemResp> listener) {

		// is_join is passed through unchanged as the joined or not-joined selector; last_id and
		// pagesize page the result.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("is_join", is_join);
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/events/getjoinuserlist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						JSONArray msgJson = arg1.getJSONArray("list");
						String lastid = arg1.get("last_id").toString();

						// Rows are mapped to VoteItemResp, the same entity getVoteItem uses, so
						// both lists share one listener type.
						Type msgType = new TypeToken<List<VoteItemResp>>() {
						}.getType();
						List<VoteItemResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);

						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								Log.i("cardapp", lastid);
								listener.onFinish(msgs,"", lastid);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	/**
	 * 获取活动的列表
	 * @param LastUpdateTime 最后更新的时间
	 * @param last_id 上一次请求最大的id
	 * @param pageSize 请求数据的条数
	 * @param listener 返回活动列表和最后的id
	 */
	public void getEventsList(String LastUpdateTime, String last_id,String pageSize,
			final GetListListener<EventsResp> listener) {

		// The page size goes out under the lowercase key pagesize, while getMessageList,
		// getVoteList and getTempMemberList send pageSize.
		RequestParams params = new RequestParams();
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("last_id", last_id);
		params.put("pagesize", pageSize);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/events/getlist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						JSONArray msgJson = arg1.getJSONArray("list");
						String lastid = arg1.get("last_id").toString();

						Type msgType = new TypeToken<List<EventsResp>>() {
						}.getType();
						List<EventsResp> msgs = gson.fromJson(
								msgJson.toString(), msgType);

						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								Log.i("cardapp", lastid);
								// As with the vote list, the time slot is an empty string and only
								// last_id comes from the reply.
								listener.onFinish(msgs,"", lastid);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * 获取临时卡会员列表
	 * @param LastUpdateTime 最后更新时间
	 * @param last_id 最后一条会员卡的id
	 * @param pageSize 获取会员数目
	 * @param group 获取的分组
	 * @param listener 返回，列表 时间 id
	 */
	public void getTempMemberList(String LastUpdateTime, String last_id,String pageSize,String group,
			final GetListListener<TempMemberResp> listener) {

		// group narrows the member list; all four values are sent as strings exactly as given.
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
		String baseUrl = "https://api.merchant.example/v1/business/cardmember/gettempcardmemberlist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Here the array key is MemberList, and both last_datetime and last_id are
						// returned as cursors, as in getMessageList.
						JSONArray tempJson = arg1.getJSONArray("MemberList");// 临时卡
						String lasttime = arg1.get("last_datetime").toString();
						String lastid = arg1.get("last_id").toString();

						Type tempType = new TypeToken<List<TempMemberResp>>() {
						}.getType();
						List<TempMemberResp> temps = gson.fromJson(
								tempJson.toString(), tempType);

						if (temps != null) {
							Log.i("cardapp", lasttime);
							if (!isInterrupt && listener != null) {
								Log.i("cardapp", lastid);
								// The cursor pair from this reply is what the caller passes as
								// LastUpdateTime and last_id to fetch the next page.
								listener.onFinish(temps, lasttime, lastid);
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * 获取临时卡会员列表
	 * @param cardnum 会员卡号
	 * @param listener 返回临时卡列表
	 */
	public void getTempMember2List(String cardnum,
			final GetListListener<TempMemberResp> listener) {

		RequestParams params = new RequestParams();
		// A single card number is the only input; there is no paging, so onFinish gets empty
		// strings for both the time and id slots.
		params.put("cardnum", cardnum);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/bmessage/gettempcardlist";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// The array comes from tmpcardlist under the bmessage path, not the
						// cardmember path used by getTempMemberList, but maps to the same
						// TempMemberResp type.
						JSONArray tempJson = arg1.getJSONArray("tmpcardlist");// 临时卡
						Type tempType = new TypeToken<List<TempMemberResp>>() {
						}.getType();
						List<TempMemberResp> temps = gson.fromJson(
								tempJson.toString(), tempType);

						if (temps != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(temps, "","");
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
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// This is the only failure handler that logs the response text; String.valueOf
				// turns a missing body into the text null rather than passing null to Log.
				Log.e("messageservice", String.valueOf(arg1));
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	
	/**
	 * 删除留言
	 * @param msgID 留言ID
	 * @param listener 返回删除结果
	 */
	public void delMessageHistory(String msgID,
			final PostRecordResponseListener listener) {

		RequestParams params = new RequestParams();
		// The id goes under msgID here, whereas delVoteHistory and delEventHistory send theirs
		// under id.
		params.put("msgID", msgID);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/bmessage/deletemsg";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					// No payload is read on success: the server's reason is ignored and the
					// listener gets the localized delete_success text, while failures pass reason
					// through.
					if (result.equalsIgnoreCase("0")) {

						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.delete_success));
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	
	/**
	 * 删除某一条投票
	 * @param voteID 投票ID
	 * @param listener 返回删除结果
	 */
	public void delVoteHistory(String voteID,
			final PostRecordResponseListener listener) {

		RequestParams params = new RequestParams();
		// voteID is sent under the key id to the vote delete endpoint.
		params.put("id", voteID);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/vote/delete";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					// Any result other than "0" reports the server's reason; a reply lacking
					// result or reason yields the parse-error text instead.
					if (result.equalsIgnoreCase("0")) {

						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.delete_success));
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}
	
	
	/**
	 * 删除某一条活动
	 * @param eventID 活动ID
	 * @param listener 返回删除结果
	 */
	public void delEventHistory(String eventID,
			final PostRecordResponseListener listener) {

		RequestParams params = new RequestParams();
		// Same flow as delVoteHistory but against the events delete endpoint, with eventID sent
		// under id.
		params.put("id", eventID);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.merchant.example/v1/business/events/delete";
		String requestUrl = baseUrl + getParamString;
		// 日志中不输出令牌
		Log.i("cardapp", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, JSONObject arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("cardapp", arg1.toString());

				try {
					String result = arg1.get("result").toString();
					String reason = arg1.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.delete_success));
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
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (!isInterrupt && listener != null) {
					// The listener gets the same network_connection_isfailed text as every other
					// call here, so a failed delete cannot be told apart from other transport
					// errors by its message.
					listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
