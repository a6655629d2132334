/*
 * Lists the details of one sent coupon, identified by the cid and business coupon id from the
 * intent, with the same pull-to-refresh paging as the sent-coupon list. Paging keeps two cursors,
 * last_id and last_updatetime. Both are reset to "0" on the first load and on pull-down, and both
 * are replaced from each non-empty reply. A reply that arrives while last_id is "0" replaces the
 * list; later replies append to it.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.AlreadySendCouponDetailsAdapter;
import com.fennonor.app.entity.AleadySendCouponDetailsResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AlreadySendCouponDetailsActivity extends BaseActivity implements
		OnClickListener {

	private Button btnBack;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView; // 可拉动刷新的list
	private AlreadySendCouponDetailsAdapter adapter;
	private List<AleadySendCouponDetailsResp> list;

	private String biz_coupon_id = "";
	private String last_id = "0";
	/**
	 * Sent alongside last_id as a second cursor and overwritten from the lastTime value of each
	 * non-empty reply.
	 */
	private String last_updatetime = "0";
	private DiscountCouponService service;
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_send_coupon_details_activity);

		// Must precede loadDate, because the request reads cid and biz_coupon_id.
		initData();
		prepareDate();
		loadDate();
	}

	private void initData() {
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		biz_coupon_id = intent.getStringExtra("biz_coupon_id");
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// The back key closes the screen here, because BaseActivity does not call
		// super.onBackPressed while isBackAllowed is false.
		finish();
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
		list = new ArrayList<AleadySendCouponDetailsResp>();
		adapter = new AlreadySendCouponDetailsAdapter(getApplicationContext(),
				list);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.coupon_current_list);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both cursors are reset together, so the first page is requested and its
						// reply replaces the rows.
						last_id = "0";
						last_updatetime = "0";

						getAleardySendCouponList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						getAleardySendCouponList();

					}
				});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(adapter);

	}

	private void loadDate() {
		last_id = "0";
		last_updatetime = "0";
		showLoading(getResources().getString(R.string.being_load));
		getAleardySendCouponList();
	}

	private void getAleardySendCouponList() {
		if (service == null) {
			service = new DiscountCouponService(getApplicationContext());
		}

		// Argument order: business coupon id, cid, id cursor, page size "20", time cursor.
		service.getAleardySendCouponDetailsList(biz_coupon_id, cid, last_id,
				"20", last_updatetime,
				new GetListListener<AleadySendCouponDetailsResp>() {

					@Override
					public void onFinish(List<AleadySendCouponDetailsResp> data,
							String lastTime, String lastID) {
						hideLoading();

						if (data != null && data.size() > 0) {
							// Both cursors are updated after this branch, so first pages and later
							// pages store lastID and lastTime the same way.
							if (last_id.equalsIgnoreCase("0")) {
								if (list != null) {
									list.clear();
								}

							}
							last_id = lastID;
							last_updatetime = lastTime;
							list.addAll(data);

						}
						adapter.notifyDataSetChanged();
						// The pull indicator is stopped here on success; onFailed does the same on
						// error.
						mPullRefreshListView.onRefreshComplete();

					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						// A failure leaves the rows and both cursors untouched and shows the
						// server message as a toast.
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);

					}
				});
	}

}
