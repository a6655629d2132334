/*
 * Shows consumption ranking rows: rank number from list position, member name, total amount with
 * transaction count, and the most recent transaction's amount and time. A per-entry flag switches
 * both the total label and the recent-activity label between recharge and consumption wording.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.RanklistResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

/**
 * 消费排行
 * 
 */
public class ConsumptionRankAdapter extends CTHAdapter<RanklistResp> {

	public ConsumptionRankAdapter(Context context, List<RanklistResp> mDataList) {
		super(context, mDataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RanklistResp ranklistResp = data.get(position);
		HolderViewStatic viewContent = new HolderViewStatic();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.consumption_rank_item, null);
			viewContent.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			viewContent.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewContent.consume_recharge_txt = (TextView) convertView.findViewById(R.id.consume_recharge_txt);
			viewContent.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
			viewContent.tv_consumption = (TextView) convertView.findViewById(R.id.tv_consumption);
			viewContent.recent_consumption = (TextView) convertView.findViewById(R.id.recent_consumption);
			convertView.setTag(viewContent);

		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// The rank comes from the position, not from the entry, so position 0 reads "NO.1" and the
		// list order decides the ranking.
		viewContent.tv_rank.setText("NO." + (position + 1));
		// A null entry keeps only the rank text; its other fields keep whatever a recycled row
		// last showed.
		if (ranklistResp != null) {
			String creationtime = ranklistResp.getLasttransaction().getCreationtime();
			viewContent.tv_consumption.setText(ranklistResp.getLasttransaction().getAmount());
			viewContent.tv_name.setText(ranklistResp.getMembername());
			// Total money and transaction count are joined by "|" and followed by a count suffix
			// string, e.g. money 500 and count 3 give "500|3" plus that suffix.
			viewContent.tv_sum.setText(ranklistResp.getMoney() + "|" + ranklistResp.getTransactioncount()
					+ context.getResources().getString(R.string.consumption_next));
			
			// True selects the recharge wording for both labels; false selects the consumption
			// wording.
			if (ranklistResp.isIs_transaction()) {
				viewContent.recent_consumption.setText(context.getResources().getString(R.string.recently_recharge)
						+ DateUtils.phpToTimeString(creationtime));
				viewContent.consume_recharge_txt
						.setText(context.getResources().getString(R.string.consumption_totalrecharge));
			} else {
				viewContent.recent_consumption.setText(context.getResources().getString(R.string.recently_consumption)
						+ DateUtils.phpToTimeString(creationtime));
				viewContent.consume_recharge_txt.setText(context.getResources().getString(R.string.consumption_totalsum));
			}
		}

		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_rank;
		TextView tv_name;
		TextView tv_sum;
		TextView tv_consumption;
		TextView consume_recharge_txt;
		TextView recent_consumption;
	}
}
