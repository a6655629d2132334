/*
 * Shows a paged, pull-to-refresh list of the coupons already sent for one business coupon, whose
 * id comes from the launching intent. onCreate reads that id, wires the views and an adapter over
 * a shared list, then starts the first fetch. Pull-down resets the paging cursor last_id to "0",
 * and pull-up reuses the cursor returned by the previous page. Each reply either replaces the list
 * (cursor "0") or is appended to it. Tapping a row opens the detail screen with that row's cid and
 * the same business coupon id.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.AlreadySendCouponAdapter;
import com.fennonor.app.entity.AleadySendCouponResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AlreadySendCouponActivity extends BaseActivity implements
		OnClickListener {

	private Button btnBack;
	private ListView listView;
	private static String TAG = "AlreadySendCouponActivity";
	private PullToRefreshListView mPullRefreshListView; // 可拉动刷新的list
	private AlreadySendCouponAdapter adapter;
	private List<AleadySendCouponResp> list;

	private String biz_coupon_id = "";
	/**
	 * "0" marks a first-page request: onFinish treats it as the signal to clear the list before
	 * adding, then overwrites it with the cursor the server returns.
	 */
	private String last_id = "0";
	private DiscountCouponService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_send_coupon_activity);

		// Must run before loadDate so the first request carries the business coupon id from the
		// intent.
		getBizCouponId();
		// Creates list and adapter, which loadDate's reply handler relies on when it adds rows and
		// notifies the adapter.
		prepareDate();
		loadDate();
	}

	
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void prepareDate() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// The adapter holds this same list instance, so the list is only cleared and added to,
		// never reassigned, which keeps the adapter in step.
		list = new ArrayList<AleadySendCouponResp>();
		adapter = new AlreadySendCouponAdapter(getApplicationContext(), list);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.coupon_current_list);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes the next non-empty reply replace the rows
						// rather than append.
						last_id = "0";

						getAleardySendCouponList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Sends the cursor kept from the previous page so the results are
						// appended; an empty reply leaves the cursor unchanged, so the next pull
						// asks for the same page again.
						getAleardySendCouponList();

					}
				});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		// The centered text view is shown in place of the list while the adapter has no rows.
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = " + position);

				MobclickAgent.onEvent(getApplicationContext(),
						"extend_coupon_detail_haveSended_detail");

				Intent intent = new Intent(AlreadySendCouponActivity.this,
						AlreadySendCouponDetailsActivity.class);
				// 下拉刷新的头部占用了第一个位置
				intent.putExtra("cid", list.get(position - 1).getCid());
				intent.putExtra("biz_coupon_id", biz_coupon_id);
				startActivity(intent);

			}
		});

	}

	@Override
	void reloadData() {

	}

	private void loadDate() {
		last_id = "0";
		showLoading(getResources().getString(R.string.being_load));
		getAleardySendCouponList();
	}

	private void getAleardySendCouponList() {
		// The service is created on first use and reused for every later refresh.
		if (service == null) {
			service = new DiscountCouponService(getApplicationContext());
		}

		// Page size is passed as the string "20"; the lastTime value of the callback is not used
		// by this screen.
		service.getAleardySendCouponList(biz_coupon_id, last_id, "20",
				new GetListListener<AleadySendCouponResp>() {

					@Override
					public void onFinish(List<AleadySendCouponResp> data,
							String lastTime, String lastID) {

						hideLoading();
						// Null or empty data leaves both the list and the cursor unchanged, but
						// the refresh indicator is still stopped and the adapter is still
						// notified.
						if (data != null && data.size() > 0) {

							// Example: after a pull-down last_id is "0", so a 20-row reply clears
							// the old rows and stores lastID; the next pull-up sends that lastID
							// and appends the following rows.
							if (last_id.equalsIgnoreCase("0")) {
								if (list != null) {
									list.clear();
								}

								last_id = lastID;
								list.addAll(data);
							} else {
								last_id = lastID;
								list.addAll(data);
							}

						}

						// Called on both success and failure, so the pull indicator stops either
						// way.
						mPullRefreshListView.onRefreshComplete();

						adapter.notifyDataSetChanged();

					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);

					}
				});

	}

	private void getBizCouponId() {
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and that value is then passed on
		// to the service request.
		biz_coupon_id = intent.getStringExtra("biz_coupon_id");
	}



	/**
	 * The back key ends up here because BaseActivity calls super.onBackPressed only when
	 * isBackAllowed is true; finish also plays the exit animation.
	 */
	@Override
	void backClicked() {
		finish();

	}

}
