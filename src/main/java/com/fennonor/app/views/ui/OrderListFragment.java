/*
 * Pages through orders of one status at a time, optionally filtered by order number. Three fields
 * make up the query: type, orderno and the lastId cursor, where "0" means the first page.
 * getOrderList sends them with a page size of 20; a reply to a "0" cursor replaces the rows, and
 * later replies append and move the cursor. The tab buttons change type and clear the filter, the
 * search icon sets the filter, and pull-down or reloadData resets the cursor. orderResp keeps the
 * last row opened so it can be removed when the details screen returns RESULT_FIRST_USER.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.MoreOrderListAdapter;
import com.fennonor.app.entity.OrderResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MoreOrderlistService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.mycardtoon.activity.MoreOrderDetailsActivity;
import com.fennonor.mycardtoon.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单: the booking hub's order tab, the job of MoreOrderlistActivity on its layout. Three
 * status tabs (type "1" new, "2" confirmed, "3" completed), search by order number, pages of 20;
 * a row opens MoreOrderDetailsActivity with {@code id}, and an order whose status changed there
 * (RESULT_FIRST_USER) leaves this tab's list.
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Public and created on the first load from the application context if still null.
	 */
	public MoreOrderlistService service;
	private PullToRefreshListView mPullRefreshListView;
	private View btnNew, btnVerify, btnComplete;
	private EditText txtSearch;
	/**
	 * Backing list of the adapter; only changed in place and never reassigned.
	 */
	private List<OrderResp> list = new ArrayList<OrderResp>();
	private MoreOrderListAdapter adapter;
	private String type = "1";
	private String orderno = "";
	private String lastId = "0";
	/**
	 * Set on every row tap and kept afterwards.
	 */
	private OrderResp orderResp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_activity, container, false);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.iv_search).setOnClickListener(this);
		btnNew = view.findViewById(R.id.btn_new_order);
		btnVerify = view.findViewById(R.id.btn_already_verify);
		btnComplete = view.findViewById(R.id.btn_already_complete);
		btnNew.setOnClickListener(this);
		btnVerify.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		// Preselected to match the starting type "1".
		btnNew.setSelected(true);
		txtSearch = (EditText) view.findViewById(R.id.txt_title_search);
		adapter = new MoreOrderListAdapter(getActivity(), list);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView1);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same reset as reloadData: the next reply replaces the rows.
				lastId = "0";
				getOrderList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getOrderList();
			}
		});
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				orderResp = (OrderResp) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MoreOrderDetailsActivity.class);
				intent.putExtra("id", orderResp.getId());
				// Request code 1 is not checked when the result comes back.
				startActivityForResult(intent, 1);
			}
		});
		// The first load shows the loading dialog; pulls rely on the list's own indicator.
		showLoading(getResources().getString(R.string.in_load));
		getOrderList();
		return view;
	}

	@Override
	public void reloadData() {
		lastId = "0";
		getOrderList();
	}

	private void getOrderList() {
		if (service == null) {
			service = new MoreOrderlistService(getActivity().getApplicationContext());
		}
		// Example: on the confirmed tab with no search, the first request sends ("2", "", "0",
		// "20").
		service.getOrderList(type, orderno, lastId, "20", new GetListListener<OrderResp>() {
			@Override
			public void onFinish(List<OrderResp> data, String lastTime, String lastID) {
				hideLoading();
				// lastId is changed only by a non-empty reply, so it still shows whether this was
				// a first-page request.
				if ("0".equals(lastId)) {
					list.clear();
				}
				// An empty page keeps the cursor, so the next pull-up asks for the same page
				// again.
				if (data.size() > 0) {
					list.addAll(data);
					lastId = lastID;
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// A failed first-page request empties the list, so the empty view shows instead of
				// rows from the previous tab or search; a failed later page keeps the rows.
				if ("0".equals(lastId)) {
					list.clear();
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		});
	}

	/** Switches the status tab; the order-number filter is dropped. */
	private void setType(String newType, View selected) {
		type = newType;
		orderno = "";
		btnNew.setSelected(selected == btnNew);
		btnVerify.setSelected(selected == btnVerify);
		btnComplete.setSelected(selected == btnComplete);
		// Tab switches show the loading dialog; search and pulls do not.
		showLoading(getResources().getString(R.string.in_load));
		reloadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		case R.id.iv_search:
			// An empty box still overwrites the filter with "" without reloading, so the next load
			// goes out unfiltered.
			orderno = txtSearch.getText().toString().trim();
			if (orderno.length() == 0) {
				ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_serch_key), false);
			} else {
				reloadData();
			}
			break;
		case R.id.btn_new_order:
			setType("1", v);
			break;
		case R.id.btn_already_verify:
			setType("2", v);
			break;
		case R.id.btn_already_complete:
			setType("3", v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The opened row is removed locally without a reload, and the cursor is left as it is; any
		// other result leaves the list untouched.
		if (resultCode == Activity.RESULT_FIRST_USER && orderResp != null) {
			list.remove(orderResp);
			adapter.notifyDataSetChanged();
		}
	}
}
