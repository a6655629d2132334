/*
 * Binds coupon-usage records into list rows grouped by identical creation time. A row shows the
 * group header when its time differs from the previous row's time. It gets the bottom background
 * when the next row's time differs or when it is the last row. Each row also shows the member
 * name, coupon title, uses, and the creation time formatted with DateUtils.DATE_FORMAT_TIME.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.AccBookDiscountDetailsResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.mycardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class AccountBookDiscountDetailsAdapter extends CTHAdapter<AccBookDiscountDetailsResp> {
	/**
	 * This is the list reference passed to the constructor; getView reads rows and their
	 * neighbours from it, while getCount uses the inherited data.
	 */
	private List<AccBookDiscountDetailsResp> list;
	private Context aContext;

	public AccountBookDiscountDetailsAdapter(Context context, List<AccBookDiscountDetailsResp> objects) {
		super(context, objects);
		this.list = objects;
		aContext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		AccBookDiscountDetailsResp accBookDiscountDetailsResp = list.get(position);
		// New rows are inflated and their child views cached in the tag, and recycled rows reuse
		// that holder, so every visibility and background must be set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.accbook_discount_details_item, null);
			viewContent.title_layout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			viewContent.layout_coupon = (RelativeLayout) convertView.findViewById(R.id.layout_coupon);
			viewContent.date_time = (TextView) convertView.findViewById(R.id.date_time);
			viewContent.cid_name = (TextView) convertView.findViewById(R.id.cid_name);
			viewContent.coupon_title = (TextView) convertView.findViewById(R.id.coupon_title);
			viewContent.coupon_num = (TextView) convertView.findViewById(R.id.coupon_num);
			viewContent.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(viewContent);
		}
		else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// A null entry skips all binding for that row.
		if (accBookDiscountDetailsResp != null) {
			String time = accBookDiscountDetailsResp.getCreationtime();
			String memberName = accBookDiscountDetailsResp.getMembername();
			if (position == 0) {
				viewContent.title_layout.setVisibility(View.VISIBLE);
				viewContent.textview.setVisibility(View.VISIBLE);
			}
			else {
				// Times are compared as strings, so grouping is by exact timestamp; for times 100,
				// 100 and 160, only rows 0 and 2 show a header.
				String preDate = list.get(position - 1).getCreationtime();
				if (!time.equalsIgnoreCase(preDate)) {
					viewContent.textview.setVisibility(View.VISIBLE);
					viewContent.title_layout.setVisibility(View.VISIBLE);
				}
				else {
					viewContent.textview.setVisibility(View.GONE);
					viewContent.title_layout.setVisibility(View.GONE);
				}
			}
			// With those same times, row 0 gets discount_center, while rows 1 and 2 get
			// transaction_details_bottom.
			if (list.size() <= position + 1) {
				viewContent.layout_coupon.setBackgroundDrawable(aContext.getResources().getDrawable(R.drawable.transaction_details_bottom));
			}
			else {
				String nextDate = list.get(position + 1).getCreationtime();
				if (!time.equalsIgnoreCase(nextDate)) {
					viewContent.layout_coupon.setBackgroundDrawable(aContext.getResources().getDrawable(R.drawable.transaction_details_bottom));
				}
				else {
					viewContent.layout_coupon.setBackgroundDrawable(aContext.getResources().getDrawable(R.drawable.discount_center));
				}
			}
			SimpleDateFormat bookDateDF = new SimpleDateFormat(DateUtils.DATE_FORMAT_TIME);
			// The creation time holds seconds, and appending three zeros turns it into
			// milliseconds, so "1500000000" becomes 1500000000000; any text that is not digits
			// makes parseLong throw.
			String transactionDate = bookDateDF.format(Long.parseLong(time + "000"));
			viewContent.cid_name.setText(memberName);
			viewContent.date_time.setText(transactionDate);
			viewContent.coupon_title.setText(accBookDiscountDetailsResp.getTitle());
			viewContent.coupon_num.setText(accBookDiscountDetailsResp.getUses());
		}
		return convertView;
	}

	static class HolderViewStatic {
		LinearLayout title_layout;
		RelativeLayout layout_coupon;
		TextView date_time;
		TextView cid_name;
		TextView coupon_title;
		TextView coupon_num;
		TextView textview;
	}
}
