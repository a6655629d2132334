/*
 * Renders transaction rows from TransResp items. Each row shows the content with an optional
 * remark appended, a text color chosen by status, the full creation time and a year-month header.
 * The header appears on the first row and on any row whose month differs from the item above,
 * which groups consecutive items from the same month. Every row view's text, color and visibility
 * is set on each call, so recycled rows carry nothing over.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.TransResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class TransactionAdapter extends CTHAdapter<TransResp> {

	public TransactionAdapter(Context context, List<TransResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is only used when inflating; recycled rows replace it with the tagged
		// one.
		HolderViewStatic viewContent = new HolderViewStatic();

		final TransResp transactionResp = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.transaction_itemview,
					null);
			viewContent.lblContent = (TextView) convertView
					.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView
					.findViewById(R.id.date);
			viewContent.layoutDate = (LinearLayout) convertView
					.findViewById(R.id.layout_date);
			viewContent.transactionDate = (TextView) convertView
					.findViewById(R.id.transaction_date);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// For example, content "Top-up" with memo "cash" shows "Top-up", then the remark string,
		// then "cash". When StringUtils.isEmpty reports the memo as empty, the content is shown
		// alone.
		if (!StringUtils.isEmpty(transactionResp.getTmemo())) {
			// Null content becomes the text "null" in this branch.
			viewContent.lblContent.setText(transactionResp.getContent()
					+ context.getResources().getString(R.string.remark) + transactionResp.getTmemo());
		} else {
			viewContent.lblContent.setText(transactionResp.getContent());
		}

		// tstatus "100" takes the required-field color, and any other value, null included, takes
		// the normal cell color.
		if ("100".equals(transactionResp.getTstatus())) {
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
			// Compares with the item above, position - 1. For example, items dated Jan, Jan, Feb
			// show headers on rows 0 and 2.
			String nextDate = data.get(position - 1).getCreationtime();
			String nextTransactionDate = DateUtils.phpDateToStrings(nextDate, DateUtils.DATE_FORMAT_YEAR_MONTH);
			if (!nextTransactionDate.equalsIgnoreCase(transactionDate)) {
				viewContent.layoutDate.setVisibility(View.VISIBLE);
			} else {
				viewContent.layoutDate.setVisibility(View.GONE);
			}
		}
		
		// Both texts are set whether or not the header is visible.
		viewContent.transactionDate.setText(transactionDate);
		viewContent.lblDate.setText(Creationtime);
		return convertView;
	}

	static class HolderViewStatic {
		TextView lblDate;
		TextView lblContent;
		TextView transactionDate;
		LinearLayout layoutDate;
	}

}
