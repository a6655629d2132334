/*
 * Shows a paged list of orders split into three tabs, with type "1", "2" and "3", loaded through
 * MoreOrderlistService 20 rows at a time with a cursor kept in lastId. Every load goes through
 * getOrderList: the first screen, pull-down, pull-up, a search, a tab whose cache is empty, and a
 * local ACTION_B12 broadcast. Its callback fills the shared list behind the adapter and copies it,
 * with its cursor, into the cache for the current tab. Selecting a tab whose cache holds rows
 * shows that cache without a request. Opening an order starts a detail screen, and its result
 * removes that row and may add it to another tab's cache. Leaving the screen reports the order
 * badge count through CheckMsgService first when the count is above zero.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fennonor.mycardtoon.R;
import com.fennonor.app.adapter.MoreOrderListAdapter;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.OrderResp;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.inputMethodHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.MoreOrderlistService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MoreOrderlistActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = "MoreOrderlistActivity";

	/**
	 * Rows shown by the adapter. The same instance is cleared and refilled, never replaced,
	 * because the adapter was built around it.
	 */
	private List<OrderResp> list;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private MoreOrderListAdapter adapter;
	private Button btn_back , btn_new_order , btn_already_verify , btn_already_complete;
	private EditText txt_title_search;
	private ImageView iv_search;
	
	
	// 主线程创建BroadcastReceiver 在界面关闭时取消他 
	private BroadcastReceiver mReceiver;
	// 本地广播管理器 
	private LocalBroadcastManager mLocalBroadcastManager;
	private MoreOrderlistService service;
	private CheckMsgService checkMsgService;
	
	/**
	 * Order number filter passed to the service, where empty means no filter. orderSearch sets it
	 * and each tab switch resets it to empty.
	 */
	private String orderno = "";
	/**
	 * Paging cursor. "0" asks for the first page and makes the load callback replace the list; any
	 * other value appends the next page. After a load it holds the lastID the service returned.
	 */
	private String lastId = "0";
	private String pagesize = "20";
	/**
	 * Current tab, "1", "2" or "3", matching the three buttons and the three caches below.
	 */
	private String type = "1";
	
	/**
	 * Saved cursor per tab, restored together with the matching cache when that tab is selected
	 * again.
	 */
	private String new_last_id = "0";
	private String verify_last_id = "0";
	private String complete_last_id = "0";
	
                        
	/**
	 * Per-tab copies of list. A non-empty cache lets setBtnSelected show its tab without a
	 * request.
	 */
	private List<OrderResp> newOrderResps;
	private List<OrderResp> verifyOrderResps;
	private List<OrderResp> completeOrderResps;
	
	public static final int ORDERLISTINTENT_ORDERDETAILS = 1;
	
	private OrderResp orderResp;
	
	/**
	 * True after a search. It makes the load callback empty the current tab's cache again, so
	 * search results are never restored later as that tab's normal rows.
	 */
	private boolean issearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		prepareView();
		// Views must exist before the first load, because its callback writes to the adapter and
		// the pull-to-refresh view.
		prepareDate();
		registerNotice();
	}

	private void prepareView() {
		newOrderResps = new ArrayList<OrderResp>();
		verifyOrderResps = new ArrayList<OrderResp>();
		completeOrderResps = new ArrayList<OrderResp>();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_new_order = (Button) findViewById(R.id.btn_new_order);
		btn_new_order.setOnClickListener(this);
		
		// The new-order tab starts selected, matching the initial type "1".
		btn_new_order.setSelected(true);
		
		btn_already_verify = (Button) findViewById(R.id.btn_already_verify);
		btn_already_verify.setOnClickListener(this);
		btn_already_complete = (Button) findViewById(R.id.btn_already_complete);
		btn_already_complete.setOnClickListener(this);
		txt_title_search = (EditText) findViewById(R.id.txt_title_search);
		txt_title_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false lets the editor
				// keep its default handling of the key.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					if (StringUtils.isNotEmpty(txt_title_search.getText().toString())) {
						orderSearch();
					}else{
						ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.input_serch_key), false);
						new inputMethodHelper().inputMethod(MoreOrderlistActivity.this);
					}
				}
				return false;
			}
		});
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		list = new ArrayList<OrderResp>();
		adapter = new MoreOrderListAdapter(getApplicationContext(), list);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets the cursor so the callback replaces the list with page one.
				// Pull-up keeps lastId, so the next page is appended.
				lastId = "0";
				getOrderList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getOrderList();
			}
		});
		// Shown by the pull-to-refresh view while the adapter has no rows.
		TextView tv = new TextView(getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(MoreOrderlistActivity.this , MoreOrderDetailsActivity.class );
				// 列表带有下拉刷新头部, 位置需减一
				orderResp = list.get(arg2 - 1);
				intent.putExtra("id", orderResp.getId());
				Log.i(TAG, "orderResp.getId = " + orderResp.getId());
				MoreOrderlistActivity.this.startActivityForResult(intent, ORDERLISTINTENT_ORDERDETAILS);
			}
		});
	}
	

	/**
	 * Reloads from page one filtered by the typed order number and sets issearch so the results
	 * stay out of the tab cache. An empty field only shows a toast.
	 */
	private void orderSearch() {
		txt_title_search.setFocusable(true);
		txt_title_search.setFocusableInTouchMode(true);
		txt_title_search.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)txt_title_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(txt_title_search, 0);
		
		issearch = true;
		
		orderno = txt_title_search.getText().toString();
		lastId = "0";
		if (StringUtils.isEmpty(orderno)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入订单编号", false);
		}else{
			getOrderList();
		}
	}
	
	private void prepareDate() {
		// The loading overlay stays up until onFinish or onFailed of the first request hides it.
		showLoading(getResources().getString(R.string.in_load));
		getOrderList();
	}

	/**
	 * Sends the current ORDER_BADGE_COUNT through CheckMsgService and closes the screen with
	 * RESULT_OK whether the call succeeds or fails. Only success resets the count to zero.
	 */
	private void clearBadge() {
		if(checkMsgService==null)
		{
			checkMsgService = new CheckMsgService(getApplicationContext());
		}
		CheckMsgResp msgResp = new CheckMsgResp();
		msgResp.setB12(CheckMsgService.ORDER_BADGE_COUNT);
		Log.i(TAG, "ORDER_BADGE_COUNT = " + CheckMsgService.ORDER_BADGE_COUNT);
		
		checkMsgService.checkMsgUpdate(msgResp,new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				CheckMsgService.ORDER_BADGE_COUNT = 0;
				MoreOrderlistActivity.this.setResult(Activity.RESULT_OK);
				MoreOrderlistActivity.this.finish();
			}

			@Override
			public void onFailed(String failString) {
				Log.i(TAG, failString);
				MoreOrderlistActivity.this.setResult(Activity.RESULT_OK);
				MoreOrderlistActivity.this.finish();
			}
		});	
	}
	
	/**
	 * Reloads the first page on an ACTION_B12 local broadcast, but only while ScreenManager
	 * reports this activity as the current one. onDestroy unregisters the receiver.
	 */
	private void registerNotice(){
		mLocalBroadcastManager= LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B12");      
	    mReceiver = new BroadcastReceiver() {
	          @Override
	          public void onReceive(Context context, Intent intent) {
	        	  if(intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B12")){
						if (MoreOrderlistActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
							Log.e("MoreOrderlistActivity", "new order in notice");
							lastId = "0";
							getOrderList();
						}
	        	  }
	          }
	    };
	    mLocalBroadcastManager.registerReceiver(mReceiver,filter);
	}
	
	private void getOrderList() {
		
		if (service == null) {
			service = new MoreOrderlistService(getApplicationContext());
		}
		
		
		// Captures the tab at request time, so a reply that arrives after a tab switch is dropped.
		// For example, a request for "1" that returns after "2" was picked leaves the list and
		// caches untouched and only ends the refresh.
		final String reqType = type;
		service.getOrderList(type , orderno , lastId, pagesize, new GetListListener<OrderResp>() {
							
			@Override
			public void onFinish(List<OrderResp> data, String lastTime, String lastID) {
				hideLoading();
				new inputMethodHelper().inputMethod(MoreOrderlistActivity.this);
				if (data != null && reqType.equalsIgnoreCase(type)) {
					// A cursor of "0" marks a first page, so the rows are replaced. A later page
					// with no rows leaves lastId unchanged, so the next pull-up asks for the same
					// page again.
					if (lastId.equalsIgnoreCase("0")) {
						if(list!=null)
						{
							list.clear();
						}
						list.addAll(data);
						lastId = lastID;
					} else {
						if (data.size() > 0) {
							list.addAll(data);
							lastId = lastID;
						}
					}
					
					// The tab cache is rebuilt from the whole list rather than just this page, so
					// it mirrors what is shown. During a search it is emptied right away and its
					// cursor reset, so selecting the tab later triggers a fresh load.
					if (type.equalsIgnoreCase("1")) {
						newOrderResps.clear();
						new_last_id = lastId;
						newOrderResps.addAll(list);
						adapter.notifyDataSetChanged();
						if (issearch) {
							newOrderResps.clear();
							new_last_id = "0";
						}
					}else if (type.equalsIgnoreCase("2")) {
						verifyOrderResps.clear();
						verify_last_id = lastId;
						verifyOrderResps.addAll(list);
						adapter.notifyDataSetChanged();
						if (issearch) {
							verifyOrderResps.clear();
							verify_last_id = "0";
						}
					}else if (type.equalsIgnoreCase("3")) {
						completeOrderResps.clear();
						complete_last_id = lastId;
						completeOrderResps.addAll(list);
						adapter.notifyDataSetChanged();
						if (issearch) {
							completeOrderResps.clear();
							complete_last_id = "0";
						}
					}
				}
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				new inputMethodHelper().inputMethod(MoreOrderlistActivity.this);
				// A failed first page empties the shown list, so the empty view appears; a failed
				// later page keeps the rows already loaded. The tab caches are left as they were.
				if (lastId.equalsIgnoreCase("0") && list.size() > 0) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}
	
	
	//new_order , already_verify , already_complete
	private void setBtnSelected(int mainType) {

		new inputMethodHelper().inputMethod(MoreOrderlistActivity.this);
		orderno = txt_title_search.getText().toString();
		// Each tab case sets type, ends any search and clears orderno. A cache with rows is shown
		// as it is with its saved cursor; an empty cache sets the cursor to "0" and loads the
		// first page.
		switch (mainType) {
		case 1:
			type = "1";
			issearch = false;
			orderno = "";
			if (newOrderResps != null && newOrderResps.size() > 0) {
				list.clear();
				list.addAll(newOrderResps);
				lastId = new_last_id;
				adapter.notifyDataSetChanged();
			}else{
				lastId = "0";
				getOrderList();
			}
			
			btn_new_order.setSelected(true);
			btn_already_verify.setSelected(false);
			btn_already_complete.setSelected(false);
			break;

		case 2:
			type = "2";
			issearch = false;
			orderno = "";
			if (verifyOrderResps != null && verifyOrderResps.size() > 0) {
				list.clear();
				list.addAll(verifyOrderResps);
				lastId = verify_last_id;
				adapter.notifyDataSetChanged();
			}else{
				lastId = "0";
				getOrderList();
			}
			
			btn_new_order.setSelected(false);
			btn_already_verify.setSelected(true);
			btn_already_complete.setSelected(false);
			break;
			
		case 3:
			type = "3";
			issearch = false;
			orderno = "";
			if (completeOrderResps != null && completeOrderResps.size() > 0) {
				list.clear();
				list.addAll(completeOrderResps);
				lastId = complete_last_id;
				adapter.notifyDataSetChanged();
			}else{
				lastId = "0";
				getOrderList();
			}
			
			btn_new_order.setSelected(false);
			btn_already_verify.setSelected(false);
			btn_already_complete.setSelected(true);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// With unread order badges, the screen closes only after clearBadge's call returns;
			// otherwise it closes at once.
			if (CheckMsgService.ORDER_BADGE_COUNT > 0) {
				clearBadge();
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		case R.id.iv_search:
			orderSearch();
			break;
			
		case R.id.btn_new_order:
			setBtnSelected(1);
			break;
			
		case R.id.btn_already_verify:
			setBtnSelected(2);
			break;
			
		case R.id.btn_already_complete:
			setBtnSelected(3);
			break;
		default:
			break;
		}
	}

	@Override
	void reloadData() {
	}

	/**
	 * While loading, back only hides the overlay and cancels the pending service request. A later
	 * back press leaves the screen the same way btn_back does.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
			if (service != null) {
				service.cancel();
			}
		} else {
			isBackAllowed = true;
			if (CheckMsgService.ORDER_BADGE_COUNT > 0) {
				clearBadge();
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ORDERLISTINTENT_ORDERDETAILS) {
			if (data != null) {
				// The status extra decides where the opened order goes. It is removed from the
				// current tab's cache and from the shown list, and added to the verify cache for 1
				// or the complete cache for 2 or 3.
				int status = data.getIntExtra("status", 0);
				
				// orderResp is the row saved by onItemClick, and the remove calls below look it up
				// with equals.
				if (orderResp != null) {
					
					if (type.equalsIgnoreCase("1")) {
						newOrderResps.remove(orderResp);
					}else if (type.equalsIgnoreCase("2")) {
						verifyOrderResps.remove(orderResp);
					}else if (type.equalsIgnoreCase("3")) {
						completeOrderResps.remove(orderResp);
					}
					
					
					// A target cache is extended only when it already holds rows. An empty cache
					// stays empty, so its tab loads fresh from the server when it is selected.
					if (status == 1) {
						if (verifyOrderResps.size() > 0) {
							verifyOrderResps.add(orderResp);
						}
					}else if (status == 2 || status == 3) {
						if (completeOrderResps.size() > 0) {
							completeOrderResps.add(orderResp);
						}
					}
					list.remove(orderResp);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ACTION_B12 receiver registered in onCreate from reaching this destroyed
		// screen.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}
	
}
