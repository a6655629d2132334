/*
 * Shows today's figures for the whole shop in one pull-to-refresh list, as either transactions or
 * points records. A button press runs show, which marks the selection, swaps the adapter and calls
 * reloadData. reloadData fixes the day, resets both page cursors to "0", asks for the summary text
 * and then calls loadList for the first page. Pulling down repeats reloadData and pulling up calls
 * loadList for the next page with the stored cursor. The selected button is the shared switch, and
 * the summary callbacks check it so that a summary arriving after a switch is dropped.
 */
package com.fennonor.app.views.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.HomePointsListAdapter;
import com.fennonor.app.adapter.HomeTransactionAdapter;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.HomePointsResp;
import com.fennonor.app.entity.HomeTodayTransactionResp;
import com.fennonor.app.entity.HomeTransactionListResp;
import com.fennonor.app.entity.HomeTransactionResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BaseService;
import com.fennonor.app.wcf.HomeTransactionService;
import com.fennonor.app.wcf.PointService;
import com.fennonor.app.wcf.listener.GetMutilResultListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 今日: the statistics screen's day so far, either the transactions (totals, then the list in
 * pages of 20) or the points records, switched by two buttons as in the ranking tab. AdminID "-1"
 * asks for the whole shop, as the receipt screen sends it.
 */
public class TodayFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Two services of each kind: one for the summary requests and one for the list, so the list's
	 * service can be put in service on its own. All four are made on the first reloadData.
	 */
	private HomeTransactionService transactionService, transactionListService;
	private PointService pointService, pointListService;
	/**
	 * The shown list's service, which back cancels. The summary asks on services of its own, so
	 * the one reply that a cancel drops is the list's, which the loading waits for.
	 */
	public BaseService service;
	/**
	 * Backing lists, handed to the adapters once in onCreateView and changed in place, so
	 * notifyDataSetChanged is enough to redraw them.
	 */
	private List<HomeTransactionListResp> transactions = new ArrayList<HomeTransactionListResp>();
	private List<HomePointsListResp> points = new ArrayList<HomePointsListResp>();
	private HomeTransactionAdapter transactionAdapter;
	private HomePointsListAdapter pointsAdapter;
	/**
	 * Next-page cursors, where "0" means the first page. A reply to a request sent with "0" clears
	 * the list before adding, so a reload replaces the rows and a pull-up appends.
	 */
	private String transLastId = "0", pointsLastId = "0";
	private PullToRefreshListView mPullRefreshListView;
	private TextView tvSummary;
	private View btnTrans, btnPoints;
	/** The day asked for, set again on each reload so that a refresh after midnight asks for the new day. */
	private String today;

	/**
	 * The buttons and list view are found before show(btnTrans), since show reads all of them; the
	 * transactions list is therefore the first one loaded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.today_fragment, container, false);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		btnTrans = view.findViewById(R.id.btn_today_trans);
		btnPoints = view.findViewById(R.id.btn_today_points);
		btnTrans.setOnClickListener(this);
		btnPoints.setOnClickListener(this);
		tvSummary = (TextView) view.findViewById(R.id.tv_today_summary);
		transactionAdapter = new HomeTransactionAdapter(getActivity(), transactions);
		pointsAdapter = new HomePointsListAdapter(getActivity(), points);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.today_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadList();
			}
		});
		show(btnTrans);
		return view;
	}

	/**
	 * The points button's selected state is the only switch between the two kinds; no separate
	 * flag is kept.
	 */
	private boolean isPoints() {
		return btnPoints.isSelected();
	}

	/**
	 * The selection is set before setAdapter and reloadData because both read isPoints.
	 */
	private void show(View button) {
		btnTrans.setSelected(button == btnTrans);
		btnPoints.setSelected(button == btnPoints);
		mPullRefreshListView.getRefreshableView().setAdapter(isPoints() ? pointsAdapter : transactionAdapter);
		reloadData();
	}

	/**
	 * The services are made here rather than earlier because they need the activity's application
	 * context. transactionService being null means none of the four exists yet.
	 */
	@Override
	public void reloadData() {
		if (transactionService == null) {
			transactionService = new HomeTransactionService(getActivity().getApplicationContext());
			pointService = new PointService(getActivity().getApplicationContext());
			transactionListService = new HomeTransactionService(getActivity().getApplicationContext());
			pointListService = new PointService(getActivity().getApplicationContext());
		}
		today = DateUtils.getStringDate(new Date(), DateUtils.DATE_FORMAT_DAY);
		transLastId = "0";
		pointsLastId = "0";
		service = isPoints() ? pointListService : transactionListService;
		// Cleared so the other kind's summary does not stay up while this one loads, or if its
		// request fails.
		tvSummary.setText("");
		showLoading(getResources().getString(R.string.being_load));
		if (isPoints()) {
			pointService.getTodayTransaction("-1", new GetOneRecordListener<HomePointsResp>() {
				@Override
				public void onFinish(HomePointsResp data) {
					// A reply that comes after a switch to the other list is not shown.
					if (isPoints())
						tvSummary.setText(getResources().getString(R.string.today_points_summary, data.getGain(),
								data.getUse(), data.getCount()));
				}

				@Override
				public void onFailed(String Message) {
					ToastHelper.showMsg(getActivity(), Message, false);
				}
			});
		} else {
			// The transactions summary needs two replies in a row: the home totals, then today's
			// breakdown for the same "-1" shop. The text is set only when both succeed, and a
			// failure of either leaves it empty and shows a toast.
			transactionService.getHomeTransaction("-1", new GetOneRecordListener<HomeTransactionResp>() {
				@Override
				public void onFinish(final HomeTransactionResp home) {
					transactionService.getTodayTransaction(today, today, "-1", "",
							new GetOneRecordListener<HomeTodayTransactionResp>() {
								@Override
								public void onFinish(HomeTodayTransactionResp data) {
									if (!isPoints())
										tvSummary.setText(getResources().getString(R.string.today_trans_summary,
												home.getAmount(), home.getUser_count(), home.getGuest_count(),
												home.getRecharge_amount(), home.getUser_total_count(),
												data.getMember_cash(), data.getGuest_cash(), data.getMember_balance(),
												data.getAll()));
								}

								@Override
								public void onFailed(String Message) {
									ToastHelper.showMsg(getActivity(), Message, false);
								}
							});
				}

				@Override
				public void onFailed(String Message) {
					ToastHelper.showMsg(getActivity(), Message, false);
				}
			});
		}
		// Sent alongside the summary requests; only the list reply hides the loading dialog.
		loadList();
	}

	/**
	 * Sends the selected kind's stored cursor. With "0" the reply replaces the list, otherwise it
	 * appends.
	 */
	private void loadList() {
		if (isPoints()) {
			pointListService.getTotalTransactionList(today, today, "-1", pointsLastId, "",
					new GetMutilResultListener<HomePointsListResp>() {
						@Override
						public void onFinish(List<HomePointsListResp> data, String lastid) {
							if ("0".equals(pointsLastId))
								points.clear();
							// An empty page leaves the cursor as it was, so a later pull-up asks
							// for the same page again.
							if (data.size() > 0) {
								points.addAll(data);
								pointsLastId = lastid;
							}
							listLoaded(pointsAdapter);
						}

						@Override
						public void onFailed(String Message) {
							listFailed(Message);
						}
					});
		} else {
			transactionListService.getHomeTotalTransactionList(today, today, "", "-1", transLastId, "",
					new GetMutilResultListener<HomeTransactionListResp>() {
						@Override
						public void onFinish(List<HomeTransactionListResp> data, String extra) {
							if ("0".equals(transLastId))
								transactions.clear();
							// Points take the listener's lastid as is, but here the cursor is cut
							// from extra: "120,7" becomes "120", and a string with no comma is
							// kept whole.
							if (data.size() > 0) {
								transactions.addAll(data);
								// The extra string starts with the next page's cursor.
								transLastId = extra.split(",")[0];
							}
							listLoaded(transactionAdapter);
						}

						@Override
						public void onFailed(String Message) {
							listFailed(Message);
						}
					});
		}
	}

	/**
	 * Shared end of a loaded page: it hides the dialog from reloadData, redraws the given adapter
	 * and stops the pull indicator, whichever direction started it.
	 */
	private void listLoaded(BaseAdapter adapter) {
		hideLoading();
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * On failure the list keeps its rows and the cursor does not move, so the same page can be
	 * asked for again.
	 */
	private void listFailed(String message) {
		hideLoading();
		mPullRefreshListView.onRefreshComplete();
		ToastHelper.showMsg(getActivity(), message, false);
	}

	/**
	 * Pressing the button that is already selected does nothing, so only a real switch starts a
	 * reload.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			getActivity().onBackPressed();
		} else if (!v.isSelected()) {
			show(v);
		}
	}
}
