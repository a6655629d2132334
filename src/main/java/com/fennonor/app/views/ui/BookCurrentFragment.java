/*
 * Shows a paged, pull-to-refresh list of bookings, current or past depending on isHistory().
 * Paging uses two cursors, lastId and lastBooktime, both "0" for the first page; each non-empty
 * reply moves them to the values the service returns, and reloadData resets them so the next reply
 * replaces the rows. isHistory also selects the history request and passes the negated flag as the
 * adapter's third argument. A result from the details screen either reloads everything or updates
 * one row's status in place.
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
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.BookListAdapter;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BookService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.mycardtoon.activity.BookingDetailsActivity;
import com.fennonor.mycardtoon.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前预约: the booking hub's first tab. Pages through the bookings (pull down reloads, pull up
 * adds the next page); a row opens BookingDetailsActivity with {@code book}, {@code isHistory} and
 * {@code position}. BookHistoryFragment is the same list over the past bookings.
 */
public class BookCurrentFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Public and created on the first load from the application context if still null.
	 */
	public BookService bookService;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list of the adapter; it is only cleared and refilled in place, never reassigned, so
	 * the adapter sees every change.
	 */
	private List<BookListResp> books = new ArrayList<BookListResp>();
	private BookListAdapter adapter;
	/**
	 * Paging cursors kept as strings; "0" asks the server for the first page.
	 */
	private String lastId = "0";
	private String lastBooktime = "0";

	/** The history tab overrides this. */
	protected boolean isHistory() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.book_list_fragment, container, false);
		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		adapter = new BookListAdapter(getActivity(), books, !isHistory());
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.book_current_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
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
		listView.setOnItemClickListener(this);
		// Only the first load shows the loading dialog; pulls rely on the list's own refresh
		// indicator.
		showLoading(getResources().getString(R.string.being_load));
		loadData();
		return view;
	}

	@Override
	public void reloadData() {
		lastId = "0";
		lastBooktime = "0";
		loadData();
	}

	/**
	 * Example: the first call sends ("0", "0", "20"); a reply whose last id is 57 with booktime T
	 * makes the next pull-up send (T, "57", "20").
	 */
	private void loadData() {
		if (bookService == null) {
			bookService = new BookService(getActivity().getApplicationContext());
		}
		GetListListener<BookListResp> listener = new GetListListener<BookListResp>() {
			@Override
			public void onFinish(List<BookListResp> data, String booktime, String lastID) {
				hideLoading();
				// A "0" cursor asked for the first page, which replaces the rows.
				if ("0".equals(lastId)) {
					books.clear();
				}
				// An empty page leaves the cursors as they were, so the next pull-up sends the
				// same request; an empty first page still clears the rows and shows the empty
				// view.
				if (data.size() > 0) {
					books.addAll(data);
					lastId = lastID;
					lastBooktime = booktime;
				}
				adapter.notifyDataSetChanged();
				// Called on every reply so the pull indicator stops spinning.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				// On failure the rows and cursors stay as they were.
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		};
		if (isHistory()) {
			bookService.getHistoryBookList(lastBooktime, lastId, "20", listener);
		} else {
			bookService.getCurrentBookList(lastBooktime, lastId, "20", listener);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("book", (BookListResp) parent.getItemAtPosition(position));
		bundle.putBoolean("isHistory", isHistory());
		// The list's pull header is row 0.
		bundle.putInt("position", position - 1);
		Intent intent = new Intent(getActivity(), BookingDetailsActivity.class);
		intent.putExtras(bundle);
		// Request code 1 is not checked when the result comes back.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The booking was closed.
			reloadData();
		} else if (data != null && data.getBooleanExtra("isChangeSucc", false)) {
			// Otherwise an "isChangeSucc" extra sets status "3" on the row at the returned
			// position, which is the header-adjusted index sent earlier, without reloading; a
			// missing (-1) or out-of-range position is ignored.
			int position = data.getIntExtra("position", -1);
			if (position >= 0 && position < books.size()) {
				books.get(position).setStatus("3");
				adapter.notifyDataSetChanged();
			}
		}
	}
}
