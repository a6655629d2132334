/*
 * Shows one row per coupon recipient: the name, a usage summary built from the used and total
 * counts, and the send date formatted by day with DateUtils.phpDateToStrings.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.AleadySendCouponResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class AlreadySendCouponAdapter extends CTHAdapter<AleadySendCouponResp> {

	public AlreadySendCouponAdapter(Context context, List<AleadySendCouponResp> objects) {
		super(context, objects);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		AleadySendCouponResp aleadySendCouponResp = data.get(position);
		// Each row is inflated once and its text views are cached in the tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aleardy_send_coupon_item, null);
			viewContent.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewContent.userNums = (TextView) convertView.findViewById(R.id.user_nums);
			viewContent.userTime = (TextView) convertView.findViewById(R.id.user_time);
			convertView.setTag(viewContent);
		}
		else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		if (data.size() > 0) {
			// An is_not_member value of "0" shows the user name and "1" shows the cid; any other
			// value leaves the row's previous name text in place.
			if ("0".equals(aleadySendCouponResp.getIs_not_member())) {
				viewContent.userName.setText(aleadySendCouponResp.getUser_name());
			}
			else if ("1".equals(aleadySendCouponResp.getIs_not_member())) {
				viewContent.userName.setText(aleadySendCouponResp.getCid());
			}
			// The summary joins, in this order, the used count, two resource labels, the total
			// nums and a closing label.
			viewContent.userNums.setText(aleadySendCouponResp.getUsed() + context.getResources().getString(R.string.number_in_use) + context.getResources().getString(R.string.keyong) + aleadySendCouponResp.getNums() + context.getResources().getString(R.string.number_all2));
			String sendTime = DateUtils.phpDateToStrings(aleadySendCouponResp.getCreationtime(), DateUtils.DATE_FORMAT_DAY);
			viewContent.userTime.setText(sendTime);
		}
		return convertView;
	}

	static class HolderViewStatic {
		TextView userName;
		TextView userNums;
		TextView userTime;
	}

}
