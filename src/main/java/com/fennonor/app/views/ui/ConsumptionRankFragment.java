/*
 * Loads both member rankings with one getConsumptionRankList call and flattens each into
 * RanklistResp rows: payment from the consumption ranking, with its need-to-pay figure as money,
 * and deposit from the recharge ranking, with its amount as money. The adapter is bound to a third
 * list, shown, which show() refills from one of the two so the tab buttons switch views without a
 * new request. The recharge button's selected state is the only record of which tab is active.
 */
package com.fennonor.app.views.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennonor.app.adapter.ConsumptionRankAdapter;
import com.fennonor.app.entity.ConsumptionLastTransaction;
import com.fennonor.app.entity.ConsumptionRankResp;
import com.fennonor.app.entity.MemberRankingResp;
import com.fennonor.app.entity.RanklistResp;
import com.fennonor.app.entity.RechargeRankingResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.ConsumptionRankService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行: the statistics screen's member ranking, by total spent or by total recharged (one
 * request brings both).
 */
public class ConsumptionRankFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Public and created on the first reload from the application context if still null.
	 */
	public ConsumptionRankService service;
	private List<RanklistResp> payment = new ArrayList<RanklistResp>();
	private List<RanklistResp> deposit = new ArrayList<RanklistResp>();
	/**
	 * Backing list of the adapter; refilled in place and never reassigned.
	 */
	private List<RanklistResp> shown = new ArrayList<RanklistResp>();
	private ConsumptionRankAdapter adapter;
	private View btnConsumption, btnRecharge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.consumption_rank_fragment, container, false);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		btnConsumption = view.findViewById(R.id.btn_rank_consumption);
		btnRecharge = view.findViewById(R.id.btn_rank_recharge);
		btnConsumption.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		adapter = new ConsumptionRankAdapter(getActivity(), shown);
		((ListView) view.findViewById(R.id.rank_list)).setAdapter(adapter);
		// Runs before any data arrives, so the consumption tab starts selected over an empty list.
		show(btnConsumption);
		reloadData();
		return view;
	}

	@Override
	public void reloadData() {
		if (service == null) {
			service = new ConsumptionRankService(getActivity().getApplicationContext());
		}
		showLoading(getResources().getString(R.string.being_load));
		// Asks for 20 members per ranking, passed as a string.
		service.getConsumptionRankList("20", new GetOneRecordListener<MemberRankingResp>() {
			@Override
			public void onFinish(MemberRankingResp data) {
				hideLoading();
				// Both lists are cleared before refilling, so a reload replaces rows instead of
				// appending duplicates.
				payment.clear();
				for (ConsumptionRankResp c : data.getConsumptionRankResp()) {
					payment.add(row(c.getCid(), c.getTcid(), c.getCardnum(), c.getMembername(),
							c.getTransactioncount(), c.getNeedpay(), false, c.getLasttransaction()));
				}
				deposit.clear();
				for (RechargeRankingResp r : data.getRechargeRankingResp()) {
					deposit.add(row(r.getCid(), r.getTcid(), r.getCardnum(), r.getMembername(),
							r.getTransactioncount(), r.getAmount(), true, r.getLasttransaction()));
				}
				// Re-applies whichever tab is selected, so a reload keeps the user's current view.
				show(btnRecharge.isSelected() ? btnRecharge : btnConsumption);
			}

			@Override
			public void onFailed(String Message) {
				// On failure both rankings keep the rows from the previous load.
				hideLoading();
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		});
	}

	/** One adapter row; is_transaction true marks a recharge ranking. */
	private static RanklistResp row(int cid, int tcid, int cardnum, String name, String count, String money,
			boolean recharge, ConsumptionLastTransaction last) {
		RanklistResp row = new RanklistResp();
		row.setCid(cid);
		row.setTcid(tcid);
		row.setCardnum(cardnum);
		row.setMembername(name);
		row.setTransactioncount(count);
		row.setMoney(money);
		row.setIs_transaction(recharge);
		row.setLasttransaction(last);
		return row;
	}

	/**
	 * Exactly one tab ends up selected when a tab button is passed; any other view selects
	 * neither.
	 */
	private void show(View button) {
		btnConsumption.setSelected(button == btnConsumption);
		btnRecharge.setSelected(button == btnRecharge);
		shown.clear();
		// Copies into shown, so changing tabs never alters payment or deposit; any view but the
		// recharge button fills from payment.
		shown.addAll(button == btnRecharge ? deposit : payment);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			getActivity().onBackPressed();
		} else {
			// Apart from back, only the two tab buttons carry this listener, so this path only
			// ever switches tabs.
			show(v);
		}
	}
}
