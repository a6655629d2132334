/*
 * Renders a list of points transactions, one row per HomePointsListResp in the inherited data
 * list. getView reuses the row's cached holder, then fills the content text and picks its color
 * from the status. It formats the creation time twice: once as a full time for the row and once as
 * a year-month label. The year-month header shows only on the first row or when its month differs
 * from the item above, so the list reads as grouped by month when the data is in time order.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class PointsTransactionAdapter extends CTHAdapter<HomePointsListResp> {

	public PointsTransactionAdapter(Context context,
			List<HomePointsListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();

		// position must lie within data. The item is fetched before inflation so it serves both
		// new and recycled rows.
		final HomePointsListResp transactionResp = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.transaction_itemview,
					null);
			viewContent.lblContent = (TextView) convertView
					.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView
					.findViewById(R.id.date);
			viewContent.layoutDate = (LinearLayout) convertView
					.findViewById(R.id.layout_date);
			viewContent.pointstransactionDate = (TextView) convertView
					.findViewById(R.id.transaction_date);
			// The holder is stored as the tag so recycled rows skip the findViewById lookups. On
			// the recycle path the holder created above is discarded.
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (!StringUtils.isEmpty(transactionResp.getContent())) {
			viewContent.lblContent.setText(transactionResp.getContent());
		} else {
			viewContent.lblContent.setText(transactionResp.getContent());
		}

		// Status "100" picks the required-field color, and any other value, null included, gets
		// the normal cell color. The color is set on every call, so a recycled row never keeps the
		// previous item's color.
		if ("100".equals(transactionResp.getStatus())) {
			viewContent.lblContent.setTextColor(context.getResources().getColor(R.color.form_text_required));
		} else {
			viewContent.lblContent.setTextColor(context.getResources().getColor(R.color.member_list_cell));
		}
		

		String time = transactionResp.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpDateToStrings(time, DateUtils.DATE_FORMAT_YEAR_MONTH);
		if (position == 0) {
			viewContent.layoutDate.setVisibility(View.VISIBLE);
		} else {
			// Compares with the item above, position - 1. For example, items dated Mar, Mar, Apr
			// show headers on rows 0 and 2 only.
			String nextDate = data.get(position - 1).getCreationtime();
			String nextTransactionDate = DateUtils.phpDateToStrings(nextDate, DateUtils.DATE_FORMAT_YEAR_MONTH);
			if (!transactionDate.equalsIgnoreCase(nextTransactionDate)) {
				viewContent.layoutDate.setVisibility(View.VISIBLE);
			} else {
				viewContent.layoutDate.setVisibility(View.GONE);
			}
		}
		
		// The header text is set on every row, whether or not the header is visible.
		viewContent.pointstransactionDate.setText(transactionDate);
		viewContent.lblDate.setText(Creationtime);
		return convertView;
	}

	static class HolderViewStatic {
		TextView lblDate;
		TextView lblContent;
		TextView pointstransactionDate;
		LinearLayout layoutDate;
	}

}
