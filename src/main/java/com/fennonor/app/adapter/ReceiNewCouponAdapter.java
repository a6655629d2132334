/*
 * Lists receipt coupons, showing each coupon's title with its amount in parentheses and a delete
 * icon. The hosting code registers a DelBtnOnClickListener through onDelBtnClick. Tapping an icon
 * calls delFinsh with that row's position, and removing the item from couponList and refreshing
 * are left to that listener. onDelBtnClick must be called before any delete tap, because the click
 * handler uses the field directly.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponInfoResp;
import com.fennonor.app.entity.ReceiptCouponResp;
import com.fennonor.app.wcf.DelBtnOnClickListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class ReceiNewCouponAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ReceiptCouponResp> couponList;
	private DelBtnOnClickListener delBtnOnClickListener;

	public ReceiNewCouponAdapter(Context context,
			List<ReceiptCouponResp> couponList) {
		this.context = context;
		this.couponList = couponList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The coupon info is read up front. getCoupon_info may return null, and that case is
		// handled below.
		DiscountCouponInfoResp discountCouponInfoResp = couponList.get(position).getCoupon_info();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.receipt_coupon_item,
					parent, false);
			holder.coupon_del = (ImageView) convertView
					.findViewById(R.id.coupon_del);
			holder.coupon_title_txt = (TextView) convertView
					.findViewById(R.id.coupon_title_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is rebound on every call so that a recycled row reports its current
		// position rather than the position it was first built for.
		holder.coupon_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delBtnOnClickListener.delFinsh(position);
			}

		});
		// When the coupon info is null, the title view is left as it was.
		if(null != discountCouponInfoResp){
			// For example, title "Spring" with amount 10 shows "Spring(10)".
			holder.coupon_title_txt.setText(discountCouponInfoResp.getTitle() + "(" +discountCouponInfoResp.getAmount() + ")");
		}

		return convertView;
	}

	class ViewHolder {
		TextView coupon_title_txt;
		ImageView coupon_del;
	}

	public void onDelBtnClick(DelBtnOnClickListener delBtnOnClickListener) {
		this.delBtnOnClickListener = delBtnOnClickListener;
	}
}
