/*
 * Shows one row per issued coupon: its serial number, a status, and a date whose meaning depends
 * on use_count. A used coupon ("1") shows the modified time under the use-date label. An unused
 * coupon ("0") shows its validity from is_valid and its creation time under the send-date label.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.AleadySendCouponDetailsResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class AlreadySendCouponDetailsAdapter extends CTHAdapter<AleadySendCouponDetailsResp> {

	public AlreadySendCouponDetailsAdapter(Context context, List<AleadySendCouponDetailsResp> objects) {
		super(context, objects);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		AleadySendCouponDetailsResp aleadySendCouponResp = data.get(position);
		if (convertView == null) {
			// Each row is inflated once and its view lookups are cached in the tag.
			convertView = mInflater.inflate(R.layout.aleardy_send_coupon_details_item, null);
			viewContent.tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
			viewContent.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewContent.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			viewContent.tv_use_date = (TextView) convertView.findViewById(R.id.tv_use_date);
			convertView.setTag(viewContent);
		}
		else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		 // When cid differs from origin_cid, the serial gets a suffix in parentheses with the
		 // original user's name and the donation label; getCid must not return null here.
		 String sn = aleadySendCouponResp.getSn();
         if(!aleadySendCouponResp.getCid().equals(aleadySendCouponResp.getOrigin_cid()))
         {
        	 sn = sn + "(" + aleadySendCouponResp.getOrigin_user_name() + context.getResources().getString(R.string.already_donation) + ")";
         }
         viewContent.tv_sn.setText(sn);
		// If use_count is neither "1" nor "0", timeString stays empty and neither the status nor
		// the date label is set.
		String timeString = "";
		if ("1".equals(aleadySendCouponResp.getUse_count())) {
			timeString = aleadySendCouponResp.getModifiedtime();
			viewContent.tv_status.setText(context.getResources().getString(R.string.already_in_use));
			viewContent.txt_date.setText(context.getResources().getString(R.string.use_coupon_date));
		}
		else if ("0".equals(aleadySendCouponResp.getUse_count())) {
			if("1".equals(aleadySendCouponResp.getIs_valid())){
				viewContent.tv_status.setText(context.getResources().getString(R.string.coupon_isvalid));
			}else if("0".equals(aleadySendCouponResp.getIs_valid())){
				viewContent.tv_status.setText(context.getResources().getString(R.string.coupon_expired2));
			}
			timeString = aleadySendCouponResp.getCreationtime();
			viewContent.txt_date.setText(context.getResources().getString(R.string.send_coupon_date));
		}
		String use_date = DateUtils.phpDateToStrings(timeString, DateUtils.DATE_FORMAT_DAY);
		viewContent.tv_use_date.setText(use_date);

		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_sn;
		TextView tv_status;
		TextView txt_date;
		TextView tv_use_date;
	}

}
