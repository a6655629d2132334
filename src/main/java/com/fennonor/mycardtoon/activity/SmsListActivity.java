/*
 * Shows one pull-to-refresh list that switches between three kinds of records (messages, votes and
 * events), picked by the choices field as 1, 2 or 3. Each kind has its own cached list and its own
 * paging cursor of last id and last time. A "0" id asks the MessageService for a first page of 20.
 * Each response either clears or extends that kind's cache and, if the kind is still shown, copies
 * the cache into sourceDatas, the one list the adapter draws. Pulling down resets the current
 * cursor, pulling up fetches the next page, and tapping a tab reuses the cache or loads it when
 * empty. The edit button toggles per-row delete buttons, and a confirmed delete calls the service
 * and then reloads the current kind's first page.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.entity.EventsResp;
import com.fennonor.app.entity.MessageListResp;
import com.fennonor.app.entity.VoteResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the back button, the edit button and all six tab views, dispatching on the
 * view id.
 */
public class SmsListActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG="SmsListActivity";

	private Button btnBack;

	private Button btnEdit;

	private MessageListAdapter adapter;
	
	private ListView listView;

	private LinearLayout lin_msg;

	private LinearLayout lin_vote;
	
	private LinearLayout lin_events;

	private TextView txt_msg;
	
	private TextView txt_vote;
	
	private TextView txt_events;

	private PullToRefreshListView mPullRefreshListView; // 下拉刷新

	/**
	 * Holds the rows of the kind now shown, copied from msgList, voteList or eventList. Its
	 * element type changes with the tab, which is why the adapter and the click handlers cast by
	 * kind.
	 */
	private List<Object> sourceDatas; // listview的数据集合

	/**
	 * Read by getView on every bind and flipped by the edit button.
	 */
	private boolean showBtnDelFlag;  // 显示删除按钮标志位
	
	private List<MessageListResp> msgList; // 推送的信息列表记录

	private List<VoteResp> voteList; // 投票的信息列表记录
	
	private List<EventsResp> eventList; // 活动的信息列表记录
	
	private MessageService messageService;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * Each kind's cursor is the lastID and lastTime returned with its newest non-empty page. An id
	 * of "0" makes the next request a first page whose response replaces that kind's cache.
	 */
	private String msg_last_id = "0"; // msg信息id的最后一条

	private String msg_lasttime = "0"; // msg信息时间

	private String vote_last_id = "0"; // vote信息id的最后一条

	private String vote_lasttime = "0"; // vote信息时间
	
	private String event_last_id = "0";  //活动id的最后一条
	
	private String event_lasttime = "0";


	/**
	 * 当前选择的列表
	 * 1：消息；2：投票；3：活动
	 */
	private int choices = 1; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_list_activity);

		// prepareView must run first, because the load callbacks started by prepareData use the
		// adapter and the pull view that it creates.
		prepareView();

		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.sms_list_btnBack);
		btnBack.setOnClickListener(this);
		
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);
		
		lin_msg = (LinearLayout) findViewById(R.id.lin_msg);
		lin_msg.setOnClickListener(this);
		
		lin_vote = (LinearLayout) findViewById(R.id.lin_vote);
		lin_vote.setOnClickListener(this);
		
		lin_events = (LinearLayout) findViewById(R.id.lin_events);
		lin_events.setOnClickListener(this);
		
		txt_msg = (TextView) findViewById(R.id.lbl_msg);
		txt_msg.setOnClickListener(this);
		
		txt_vote = (TextView) findViewById(R.id.lbl_vote);
		txt_vote.setOnClickListener(this);
		
		txt_events = (TextView) findViewById(R.id.lbl_events);
		txt_events.setOnClickListener(this);
		
		txt_msg.setSelected(true);
		lin_msg.setSelected(true);
		sourceDatas = new ArrayList<Object>();
		msgList = new ArrayList<MessageListResp>();
		voteList = new ArrayList<VoteResp>();
		eventList = new ArrayList<EventsResp>();
		
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder).showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).build();
		// The adapter keeps the sourceDatas reference created above, so the lists must exist
		// before this line.
		adapter = new MessageListAdapter(getApplicationContext(), sourceDatas);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_list);
		// The adapter, the empty view and the item click listener act on this inner ListView,
		// while refresh events come from the wrapping pull view.
		listView = mPullRefreshListView.getRefreshableView();
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down restarts the current kind from its first page, so the response
				// replaces that kind's cache.
				reloginLoadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载数据
				if (choices == 1) { // 消息
					// Pull up sends the kind's cursor unchanged, so the request asks for the page
					// after the last non-empty one.
					loadMsgData();
				} else if (choices == 2) { // 投票
					loadDataVote();
				}
				else if (choices == 3) { // 活动
					loadDataEvents();
				}
			}

		});

		// Shown by the pull view in place of the list whenever sourceDatas is empty, for example
		// when a first page comes back with no rows.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (choices == 1) { // 消息
					// The click position is one ahead of the data index: the first data row
					// arrives as position 1 and reads sourceDatas index 0.
					MessageListResp msgResp = (MessageListResp)sourceDatas.get(position - 1);
					Intent data = new Intent(SmsListActivity.this, MsgDetailActivity.class);
					data.putExtra("resp", msgResp);

					startActivity(data);
				} else if (choices == 2) { // 投票
					VoteResp voteResp = (VoteResp)sourceDatas.get(position - 1);
					Intent intent = new Intent(SmsListActivity.this, VoteDetailsActivity.class);
					// Votes and events pass only their id to the detail screen, while messages
					// pass the whole response object under "resp".
					intent.putExtra("id", voteResp.getId());
					startActivity(intent);
				}else if (choices == 3) { // 活动
					EventsResp eventsResp = (EventsResp)sourceDatas.get(position - 1);
					Intent intent = new Intent(SmsListActivity.this, EventsDetailsActivity.class);
					intent.putExtra("id", eventsResp.getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * With isReloadData true, resets the current kind's cursor to "0" and fetches, so the response
	 * replaces its cache. With false, as on a tab switch, it shows cached rows at once without a
	 * request. When that cache is empty it first blanks the list, so rows of the previous kind do
	 * not linger, and then loads with the cursor as it stands.
	 */
	private void reloginLoadData(boolean isReloadData) {
		if(choices == 1){ // 消息
			if (isReloadData) {
				msg_last_id = "0";
				msg_lasttime = "0";
				loadMsgData();
			} else {
				if (msgList != null && msgList.size() > 0) {
				sourceDatas.clear();
				sourceDatas.addAll(msgList);
				adapter.notifyDataSetChanged();
				} else {
					sourceDatas.clear();
					adapter.notifyDataSetChanged();
					loadMsgData();
				}
			}
		} else if (choices == 2) { // 投票
			if (isReloadData) {
				vote_last_id = "0";
				vote_lasttime = "0";
				loadDataVote();
			} else {
				if (voteList != null && voteList.size() > 0) {
					sourceDatas.clear();
					sourceDatas.addAll(voteList);
					adapter.notifyDataSetChanged();
				} else {
					sourceDatas.clear();
					adapter.notifyDataSetChanged();
					loadDataVote();
				}
			}
		}else if (choices == 3) { // 活动
			if (isReloadData) {
				event_last_id = "0";
				event_lasttime = "0";
				loadDataEvents();
			} else {
				if (eventList != null && eventList.size() > 0) {
					sourceDatas.clear();
					sourceDatas.addAll(eventList);
					adapter.notifyDataSetChanged();
				} else {
					sourceDatas.clear();
					adapter.notifyDataSetChanged();
					loadDataEvents();
				}
			}
		}
	}

	private void prepareData() {

		messageService = new MessageService(getApplicationContext());

		// The loading indicator is raised only for this first load; pull refreshes show the pull
		// view's own indicator, and the load callbacks hide it either way.
		showLoading(getResources().getString(R.string.being_load));
		loadMsgData();
	}

	/**
	 * 加载消息
	 */
	private void loadMsgData() {
		Log.i("onRefresh", "msg_last_id:" + msg_last_id + " , msg_lasttime:" + msg_lasttime);
		// Each request and delete method creates the service if it is still null, so none of them
		// depends on prepareData having run.
		if (messageService == null) {
			messageService = new MessageService(getApplicationContext());
		}

		// Arguments are last time, last id and page size, all as strings. The first call sends
		// "0", "0", "20", and if that page has rows, its returned lastTime and lastID become the
		// cursor for the next pull-up.
		messageService.getMessageList(msg_lasttime, msg_last_id, "20", new GetListListener<MessageListResp>() {

			@Override
			public void onFinish(final List<MessageListResp> data, final String lastTime, final String lastID) {

				hideLoading();
				// A last id of "0" means this was a first-page request, either the initial
				// load or a pull-down reset, so the cached list starts over, even when the page is
				// empty (its last row deleted). Pages fetched after that are appended.
				if (msg_last_id.equalsIgnoreCase("0")) {
					msgList.clear();
				}
				if (data != null && data.size() > 0) {
					// The cursor advances only on a non-empty page, so an empty last page leaves
					// it in place and the next pull-up repeats the same request.
					msg_last_id = lastID;
					msg_lasttime = lastTime;
					msgList.addAll(data);
				}
				// While the message tab is shown, sourceDatas is rebuilt from the full cached list
				// on every response, even an empty one. The adapter holds this same list object, so
				// it must be changed in place and never reassigned, and it must be told after the
				// contents change, or the ListView will use a stale count.
				if (choices == 1) {
					sourceDatas.clear();
					sourceDatas.addAll(msgList);
					adapter.notifyDataSetChanged();
				}

				// Ends the pull view's refreshing state; without this call its header or footer
				// stays in the refreshing state.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(final String Message) {
				// On failure the cache, cursor and shown rows stay as they were; only the
				// indicators are reset and the service's message is shown.
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(SmsListActivity.this, Message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 加载投票
	 */
	private void loadDataVote() {
		Log.i("onRefresh", "vote_last_id:" + vote_last_id + " , vote_lasttime:" + vote_lasttime);
		if (messageService == null) {
			messageService = new MessageService(getApplicationContext());
		}

		// Same paging as loadMsgData, using the vote cursor and voteList.
		messageService.getVoteList(vote_lasttime, vote_last_id, "20", new GetListListener<VoteResp>() {

			@Override
			public void onFinish(final List<VoteResp> data, final String lastTime, final String lastID) {
				hideLoading();
				// A "0" cursor starts the vote cache over, an empty page too; later pages are
				// appended to it.
				if (vote_last_id.equalsIgnoreCase("0")) {
					voteList.clear();
				}
				if (data != null && data.size() > 0) {
					vote_last_id = lastID;
					vote_lasttime = lastTime;
					voteList.addAll(data);
				}
				// Fills the list only while the vote tab is still selected. A response that
				// arrives after a tab switch only updates voteList, which reloginLoadData(false)
				// shows later.
				if (choices == 2) {
					sourceDatas.clear();
					sourceDatas.addAll(voteList);
					adapter.notifyDataSetChanged();
				}

				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(final String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(SmsListActivity.this, Message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/**
	 * 加载活动
	 */
	private void loadDataEvents() {
		Log.i("onRefresh", "event_last_id:" + event_last_id + " , event_lasttime:" + event_lasttime);
		if (messageService == null) {
			messageService = new MessageService(getApplicationContext());
		}

		// Same paging as loadMsgData, using the event cursor and eventList.
		messageService.getEventsList(event_lasttime, event_last_id, "20", new GetListListener<EventsResp>() {

			@Override
			public void onFinish(final List<EventsResp> data, final String lastTime, final String lastID) {
				hideLoading();
				// A "0" cursor starts the event cache over, an empty page too; later pages are
				// appended to it.
				if (event_last_id.equalsIgnoreCase("0")) {
					eventList.clear();
				}
				if (data != null && data.size() > 0) {
					event_last_id = lastID;
					event_lasttime = lastTime;
					eventList.addAll(data);
				}
				// Like the vote branch, a late response only updates eventList unless the event
				// tab is still selected.
				if (choices == 3) {
					sourceDatas.clear();
					sourceDatas.addAll(eventList);
					adapter.notifyDataSetChanged();
				}

				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(final String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(SmsListActivity.this, Message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/**
	 * Messages are deleted by their mid. On success the current kind is reloaded from its first
	 * page, which also drops any later pages already loaded.
	 */
	private void delMsg(String mid){
		if (messageService == null) { 
			messageService = new MessageService(getApplicationContext());
		}
		Log.e(TAG, "del msg_id = "+mid);
		messageService.delMessageHistory(mid,new PostRecordResponseListener(){
			@Override
			public void onFinish(String succString) {
				reloginLoadData(true);
				hideLoading();
				Toast.makeText(SmsListActivity.this, succString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(SmsListActivity.this, failString, Toast.LENGTH_SHORT).show();
			}			
		});
	}
	
	private void delVote(String id){
		if (messageService == null) {
			messageService = new MessageService(getApplicationContext());
		}
		Log.e(TAG, "del vote_id = "+id);
		// Same flow as delMsg, keyed by the vote id.
		messageService.delVoteHistory(id,new PostRecordResponseListener(){
			@Override
			public void onFinish(String succString) {
				reloginLoadData(true);
				hideLoading();
				Toast.makeText(SmsListActivity.this, succString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(SmsListActivity.this, failString, Toast.LENGTH_SHORT).show();
			}			
		});
	}
	
	
	private void delEvent(String id){
		if (messageService == null) {
			messageService = new MessageService(getApplicationContext());
		}
		Log.e(TAG, "del event_id = "+id);
		// Same flow as delMsg, keyed by the event id.
		messageService.delEventHistory(id,new PostRecordResponseListener(){
			@Override
			public void onFinish(String succString) {
				reloginLoadData(true);
				hideLoading();
				Toast.makeText(SmsListActivity.this, succString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(SmsListActivity.this, failString, Toast.LENGTH_SHORT).show();
			}			
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_list_btnBack:
			onBackPressed();
			break;
			
		case R.id.btn_edit: // 更改remove按钮的显示与隐藏
			if (showBtnDelFlag) {
				showBtnDelFlag = false;
				btnEdit.setText(getResources().getString(R.string.btn_compile));
			} else {
				showBtnDelFlag = true;
				btnEdit.setText(getResources().getString(R.string.iscomplete));
			}
			// Redraws the visible rows so getView applies the new showBtnDelFlag to every delete
			// button.
			adapter.notifyDataSetChanged();
			break;
	
		// 点击消息
		case R.id.lin_msg:
		case R.id.lbl_msg:
			changeColor(1);
			// choices must be set before reloginLoadData, because that method picks the kind from
			// it.
			choices = 1;
			reloginLoadData(false);
			break;
			
			
		// 点击投票
		case R.id.lin_vote:
		case R.id.lbl_vote:
			changeColor(2);
			choices = 2;
			// Records a Umeng analytics event for the vote tab; the event tab records its own, and
			// the message tab records none.
			MobclickAgent.onEvent(getApplicationContext(), "extend-sendMsg-history-voteDetail");
			reloginLoadData(false);
			break;
			
		// 点击活动
		case R.id.lin_events:
		case R.id.lbl_events:
			changeColor(3);
			choices = 3;
			MobclickAgent.onEvent(getApplicationContext(), "extend-sendMsg-history-eventDetail");
			reloginLoadData(false);
			break;
			
		}
	}
	
	/**
	 * 改变颜色
	 * @param index
	 * 1：消息；2：投票；3：活动
	 */
	private void changeColor(int index) {
		// Marks exactly one tab and its label selected and clears the other two; any other index
		// leaves all six unchanged.
		switch (index) {
		// 消息
		case 1:
			lin_msg.setSelected(true);
			txt_msg.setSelected(true);
			lin_vote.setSelected(false);
			txt_vote.setSelected(false);
			lin_events.setSelected(false);
			txt_events.setSelected(false);
			break;
		//  投票
		case 2:
			lin_msg.setSelected(false);
			txt_msg.setSelected(false);
			lin_vote.setSelected(true);
			txt_vote.setSelected(true);
			lin_events.setSelected(false);
			txt_events.setSelected(false);
			break;
	   // 活动	
		case 3:
			lin_msg.setSelected(false);
			txt_msg.setSelected(false);
			lin_vote.setSelected(false);
			txt_vote.setSelected(false);
			lin_events.setSelected(true);
			txt_events.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing; this screen refreshes through the pull listener and reloginLoadData instead.
	 */
	@Override
	void reloadData() {
	}
	

	/**
	 * Keeps no copy of its data: list is sourceDatas itself, so getCount follows each in-place
	 * change once notifyDataSetChanged is called.
	 */
	private class MessageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<Object> list;

		public MessageListAdapter(Context context, List<Object> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids shift whenever rows are added or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			final Object object = list.get(position);

			// A row is inflated only when no recycled view is given. Recycled rows reuse the
			// ViewHolder kept in their tag, so every field is set again below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_list_item, null);

				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.btndel = (Button) convertView.findViewById(R.id.btn_del);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Hidden on every bind because a recycled row may still show an earlier message's
			// image; only message rows whose URL passes isImageUrl turn it back on.
			holder.imageView.setVisibility(View.GONE);

			// Stays empty if the item matches none of the three types, and is then handed to the
			// date formatter as it is.
			String date = "";

			if (object != null) {
				if(object instanceof MessageListResp){
					MessageListResp messageListResp = (MessageListResp) object;
					String imageUrl = messageListResp.getImageurl();
					
					if (StringUtils.isImageUrl(imageUrl)) {
						holder.imageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imageUrl, holder.imageView, options);
					}					
					
					holder.content.setText(messageListResp.getContent());
					date = messageListResp.getCreationtime();
				}
				else if (object instanceof VoteResp) {
					VoteResp voteResp = (VoteResp) object;
					holder.content.setText(voteResp.getIntro());
					date = voteResp.getCreationtime();
				}
				else if (object instanceof EventsResp) {
					EventsResp eventsResp = (EventsResp) object;
					holder.content.setText(eventsResp.getIntro());
					date = eventsResp.getCreationtime();
				}
				
				String dateTime = DateUtils.phpDateToStrings(date,DateUtils.DATE_FORMAT_TIME);
				holder.date.setText(dateTime);
				
				// Set again on every bind so a recycled button deletes the row now at this
				// position. This position is an adapter index with no header shift, unlike the
				// item click position.
				holder.btndel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e(TAG, "------------ posotion = "+position);
						popDelDialog(position);
					}
				});
				
			}

			// 设置remove按钮的显示与隐藏
			if (showBtnDelFlag) { 
				holder.btndel.setVisibility(View.VISIBLE);
			} else {
				holder.btndel.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView date;
			TextView content;
			Button btndel;
			ImageView imageView;
		}
	}
	
	/**
	 * position indexes sourceDatas directly. The item and its kind are read only when the user
	 * confirms, using choices as it is at that moment.
	 */
	private void popDelDialog(final int position) {
		Dialog dialog = new AlertDialog.Builder(SmsListActivity.this).setTitle(
				getResources().getString(R.string.isdelete_historical_message)).setPositiveButton(
						getResources().getString(R.string.vision_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e(TAG, "sourceDatas.size = "+sourceDatas.size());
								
								if (choices == 1) { // 消息
									// Messages pass their mid to the delete call, while votes and
									// events pass their id.
									MessageListResp resp=(MessageListResp)sourceDatas.get(position);
									delMsg(resp.getMid());
								} else if (choices == 2) { // 投票
									delVote(((VoteResp) sourceDatas.get(position)).getId());
								}else if (choices == 3) { // 活动
									delEvent(((EventsResp) sourceDatas.get(position)).getId());
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.vision_cancel), new DialogInterface.OnClickListener() {
					// Does nothing; the dialog closes on its own when either button is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	@Override
	void backClicked() {
		// While loading is shown, back only hides the indicator and cancels the service's pending
		// work; isBackAllowed is set only when nothing is loading.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(messageService != null){
				messageService.cancel();
			}
		}else{
			isBackAllowed = true;
		}
	}
}
