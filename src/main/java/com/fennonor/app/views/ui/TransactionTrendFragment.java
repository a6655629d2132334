/*
 * reloadData asks TrendStatementService for daily totals from six days before now through today.
 * Each returned day is formatted into a string row, and the ArrayAdapter bound to the trend list
 * is refreshed. The adapter and the reply callback share the same rows list, so the callback
 * clears and refills it in place instead of replacing it.
 */
package com.fennonor.app.views.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennonor.app.entity.TransactionTrendStatResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TrendStatementService;
import com.fennonor.app.wcf.listener.GetPageListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势: the statistics screen's last seven days, a row a day with the payments, the recharges and
 * the number of transactions.
 */
public class TransactionTrendFragment extends BaseFragment {
	/**
	 * Created on the first reloadData call if it is still null. A service set earlier is used as
	 * it is.
	 */
	public TrendStatementService service;
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.trend_fragment, container, false);
		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The adapter wraps rows itself, so any change to rows shows up after
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_dropdown_item_1line, rows);
		((ListView) view.findViewById(R.id.trend_list)).setAdapter(adapter);
		reloadData();
		return view;
	}

	/**
	 * Turns a timestamp in seconds into a date string in the day format, using DateUtils.
	 */
	private static String dateOf(long seconds) {
		return DateUtils.getStringDate(DateUtils.getDateLong(seconds), DateUtils.DATE_FORMAT_DAY);
	}

	@Override
	public void reloadData() {
		if (service == null) {
			service = new TrendStatementService(getActivity().getApplicationContext());
		}
		long now = DateUtils.getCurrentDate();
		showLoading(getResources().getString(R.string.being_load));
		// 86400 seconds make one day, so the query runs from now minus six days through now: seven
		// days in all. For example, a now on the 10th queries the 4th through the 10th. The
		// granularity sent is "day".
		service.getTransactionTrendStateList("day", dateOf(now - 6 * 86400), dateOf(now),
				new GetPageListener<TransactionTrendStatResp>() {
					@Override
					public void onFinish(List<TransactionTrendStatResp> data) {
						hideLoading();
						// Rows are cleared only when the reply succeeds, so a failed reload leaves
						// the previous list on screen.
						rows.clear();
						for (TransactionTrendStatResp day : data) {
							// The day comes in seconds.
							rows.add(getResources().getString(R.string.trend_row, dateOf(Long.parseLong(day.getDay())),
									day.getPayment(), day.getDeposit(), day.getCount()));
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(String Message) {
						// On failure the indicator is hidden too, so it never stays up after
						// either outcome.
						hideLoading();
						ToastHelper.showMsg(getActivity(), Message, false);
					}
				});
	}
}
