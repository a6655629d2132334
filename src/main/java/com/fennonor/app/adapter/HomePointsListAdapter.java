/*
 * Builds rows for a member's points transaction list. Each row shows the content text, with the
 * memo appended after a localized remark label when one exists, a text colour chosen by status,
 * and the creation time formatted as a date. Inflated rows carry a holder in their tag, so
 * recycled views skip the child lookups.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 会员详细界面的积分交易记录
 * 
 */
public class HomePointsListAdapter extends CTHAdapter<HomePointsListResp> {
	public HomePointsListAdapter(Context context,
			List<HomePointsListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		HomePointsListResp transactionResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.transaction_itemview,
					null);
			viewContent.lblContent = (TextView) convertView
					.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView
					.findViewById(R.id.date);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// With a memo, content "buy" and memo "gift" become "buy" + remark label + "gift"; an
		// empty memo shows the content alone.
		if(!StringUtils.isEmpty(transactionResp.getMemo())){
			viewContent.lblContent.setText(transactionResp.getContent()+context.getResources().getString(R.string.remark)+transactionResp.getMemo());
		}else{
			viewContent.lblContent.setText(transactionResp.getContent());
		}
		
		// Only a status exactly equal to the string "100" gets the required-field colour; any
		// other value, null included, takes the normal cell colour. Both branches run, so a
		// recycled row is always restyled.
		if ("100".equals(transactionResp.getStatus())) {
			viewContent.lblContent.setTextColor(context
					.getResources().getColor(R.color.form_text_required));
		} else {
			viewContent.lblContent.setTextColor(context.getResources().getColor(R.color.member_list_cell));
		}
		// Appending three zeros turns a seconds count into milliseconds, e.g. "1400000000" becomes
		// 1400000000000, the unit the formatter reads; text that is not all digits makes
		// Long.parseLong throw NumberFormatException.
		String date = transactionResp.getCreationtime() + "000";
		Long dateLong = Long.parseLong(date);
		// A formatter is built for each row and prints in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = df.format(dateLong);
		viewContent.lblDate.setText(dateTime);
		return convertView;
	}

	static class HolderViewStatic {
		TextView lblContent;
		TextView lblDate;
	}
}
