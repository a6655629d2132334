/*
 * Renders a ledger of transactions grouped by day. For each TransResp it reads the creation time
 * as seconds since the epoch, formats it as a day, and shows that day header only on the first row
 * or when the day differs from the item above. Text color is decided by status first and then by
 * maintype. maintype also picks the label, amount and icon: 1 shows amount and 2 shows need_pay. A
 * null item leaves the recycled row as it was.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.TransResp;
import com.fennonor.mycardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 流水账Adapter
 * 
 */
public class TransactionAmountAdapter extends CTHAdapter<TransResp> {
	
	public TransactionAmountAdapter(Context context, List<TransResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is discarded when a recycled row supplies its tagged one.
		HolderViewStatic viewContent = new HolderViewStatic();
		TransResp transResp = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.transactionamount_listview_item, null);
			viewContent.layout_date = (LinearLayout) convertView.findViewById(R.id.layout_date);
			viewContent.title = (TextView) convertView.findViewById(R.id.title);
			viewContent.image = (ImageView) convertView.findViewById(R.id.image);
			viewContent.type_text = (TextView) convertView.findViewById(R.id.type_text);
			viewContent.money_text = (TextView) convertView.findViewById(R.id.money_text);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (transResp != null) {
			String time = transResp.getCreationtime();
			// A new formatter is built on each call. SimpleDateFormat built this way uses the
			// device's default time zone and locale, so day boundaries follow the device.
			SimpleDateFormat bookDateDF = new SimpleDateFormat("yyyy年MM月dd日");
			// Appending "000" turns seconds into milliseconds, for example "1500" becomes 1500000.
			// A null or non-numeric time throws NumberFormatException.
			String transactionDate = bookDateDF.format(Long.parseLong(time + "000"));
			if (position == 0) {
				viewContent.layout_date.setVisibility(View.VISIBLE);
			} else {
				String nextDate = data.get(position - 1).getCreationtime();
				String nextTransactionDate = bookDateDF.format(Long.parseLong(nextDate + "000"));
				// For example, items on days 5, 5 and 6 show headers on rows 0 and 2.
				if (!nextTransactionDate.equalsIgnoreCase(transactionDate)) {
					viewContent.layout_date.setVisibility(View.VISIBLE);
				} else {
					viewContent.layout_date.setVisibility(View.GONE);
				}
			}
			// tstatus "100" overrides maintype for color, so even recharge or receivable rows use
			// form_text. The text and icon below still follow maintype.
			if ("100".equals(transResp.getTstatus())) {
				viewContent.type_text.setTextColor(context.getResources().getColor(R.color.form_text));
				viewContent.money_text.setTextColor(context.getResources().getColor(R.color.form_text));
			}else if("1".equalsIgnoreCase(transResp.getMaintype())){//充值
				viewContent.type_text.setTextColor(context.getResources().getColor(R.color.transaction_recharge_text));
				viewContent.money_text.setTextColor(context.getResources().getColor(R.color.transaction_recharge_text));
			}else if("2".equalsIgnoreCase(transResp.getMaintype())){//应收帐款
				viewContent.type_text.setTextColor(context.getResources().getColor(R.color.transaction_receivable_text));
				viewContent.money_text.setTextColor(context.getResources().getColor(R.color.transaction_receivable_text));
			}else{
				viewContent.type_text.setTextColor(context.getResources().getColor(R.color.form_text));
				viewContent.money_text.setTextColor(context.getResources().getColor(R.color.form_text));
			}
			// title holds the day header text, set on every row regardless of visibility.
			viewContent.title.setText(transactionDate);
			// Only maintype 1 and 2 set text and icon; other types are shown empty.
			if("1".equalsIgnoreCase(transResp.getMaintype())){//充值
				viewContent.type_text.setText(context.getResources().getString(R.string.recharge_money_txt));
				viewContent.money_text.setText(transResp.getAmount());
				viewContent.image.setImageResource(R.drawable.recharge);
			}else if("2".equalsIgnoreCase(transResp.getMaintype())){//应收帐款
				viewContent.type_text.setText(context.getResources().getString(R.string.member_details_txt_expense_amount));
				viewContent.money_text.setText(transResp.getNeed_pay());
				viewContent.image.setImageResource(R.drawable.receivable);
			}else{
				// Clearing the texts and icon keeps a recycled row from showing the previous
				// item's values.
				viewContent.type_text.setText("");
				viewContent.money_text.setText("");
				viewContent.image.setImageDrawable(null);
			}
		}
		return convertView;
	}

	static class HolderViewStatic {
		LinearLayout layout_date;
		TextView title;
		ImageView image;
		TextView type_text;
		TextView money_text;
	}
}
