/*
 * Builds rows for the home screen's recent transactions. Each row shows the content text, with the
 * transaction memo appended after a localized remark label when present, a colour picked from the
 * transaction status, and the creation time printed as a full date and time. A holder kept in each
 * inflated view's tag lets recycled rows skip the child lookups.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.HomeTransactionListResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 首页最近交易服务
 * 
 */
public class HomeTransactionAdapter extends CTHAdapter<HomeTransactionListResp> {
	public HomeTransactionAdapter(Context context,
			List<HomeTransactionListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		HomeTransactionListResp transactionResp = data.get(position);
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
		
		// A non-empty memo is joined to the content through the remark string, e.g. content "pay"
		// and memo "cash" become "pay" + remark + "cash"; otherwise the content is shown alone.
		if(!StringUtils.isEmpty(transactionResp.getTmemo())){
			viewContent.lblContent.setText(transactionResp.getContent()+context.getResources().getString(R.string.remark)+transactionResp.getTmemo());
		}else{
			viewContent.lblContent.setText(transactionResp.getContent());
		}
		
		// A status equal to the string "100" selects the required-field colour and every other
		// value, null included, the cell colour; both branches set it, so reused rows are reset.
		if ("100".equals(transactionResp.getTstatus())) {
			viewContent.lblContent.setTextColor(context
					.getResources().getColor(R.color.form_text_required));
		} else {
			viewContent.lblContent.setTextColor(context.getResources().getColor(R.color.member_list_cell));
		}
		// Three zeros are appended to convert seconds to milliseconds, e.g. "1400000000" becomes
		// 1400000000000; a non-numeric value makes Long.parseLong throw.
		String date = transactionResp.getCreationtime() + "000";
		Long dateLong = Long.parseLong(date);
		// The formatter accepts the Long as a millisecond instant and prints it in the default
		// time zone.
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
