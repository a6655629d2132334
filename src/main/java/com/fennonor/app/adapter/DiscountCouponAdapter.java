/*
 * Shows member coupons with title, usage counts, validity state, an optional image, a type label
 * and a delete button. Validity compares the current time with the coupon's start and end dates
 * widened to whole days, giving days left, not yet started or expired, each in its own color. The
 * delete button appears only while setShowBtnDelFlag is on and the coupon has never been used. A
 * tap on it passes the row position to the listener given to delBtnClick.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.DelBtnOnClickListener;
import com.fennonor.mycardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会员优惠券
 * 
 */
public class DiscountCouponAdapter extends CTHAdapter<DiscountCouponListResp> {

	private DelBtnOnClickListener delBtnOnClickListener;
	private boolean showBtnDelFlag;
	/**
	 * Own inflater, built from the context in the constructor and used by getView.
	 */
	private LayoutInflater mInflater;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private ImageLoader imageLoader;

	public DiscountCouponAdapter(Context context, List<DiscountCouponListResp> mDataList, DisplayImageOptions options,
			ImageLoader imageLoader) {
		super(context, mDataList);
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent;
		final DiscountCouponListResp respEntity = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discount_coupon_list_item, null);
			viewContent = new HolderViewStatic();

			viewContent.title = (TextView) convertView.findViewById(R.id.title);
			viewContent.nums = (TextView) convertView.findViewById(R.id.nums);
			viewContent.txt_isalliance = (TextView) convertView.findViewById(R.id.txt_isalliance);
			viewContent.effective = (TextView) convertView.findViewById(R.id.effective);
			viewContent.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			viewContent.imageView = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (data.size() > 0) {
			viewContent.title.setText(respEntity.getTitle());
			// Both counts arrive as strings and are parsed here; a total above 100000000 is shown
			// as unlimited instead of as a number.
			int allNums = Integer.valueOf(respEntity.getNums());
			int usedNums = Integer.valueOf(respEntity.getUse_nums());

			if (allNums > 100000000) {
				viewContent.nums.setText(usedNums + context.getResources().getString(R.string.keyong) + "无限制");
			} else {
				viewContent.nums.setText(usedNums + context.getResources().getString(R.string.keyong) + allNums);
			}

			long currentTime = DateUtils.getCurrentDate();
			Log.e("coupon", "current:" + currentTime + " begin:" + respEntity.getStart_date() + " end:"
					+ respEntity.getEnd_date());

			// The start date is taken from the first second of its day and the end date from the
			// last, so a coupon stays valid through its whole end day.
			long start_data = DateUtils.getLongDateString(respEntity.getStart_date() + " 00:00:00");
			long end_data = DateUtils.getLongDateString(respEntity.getEnd_date() + " 23:59:59");
			Log.e("coupon", "current:" + currentTime + " begin:" + start_data + " end:"
					+ end_data);
			// Three cases: inside the range shows days left in green, before the start shows
			// not-started in green, and anything else shows expired in red.
			if (currentTime <= end_data && currentTime >= start_data) {
				Log.e("coupon", "coupon is valid");
				
				try {
					long cycle = end_data - currentTime;
					// 86400 is the seconds in a day; integer division drops the partial day and
					// the +1 counts it back, e.g. a cycle of 90000 gives 90000/86400 = 1, plus 1 =
					// 2 days.
					long date =cycle/86400+1;
					
					viewContent.effective.setText(context.getResources().getString(R.string.days_left) + date
							+ context.getResources().getString(R.string.days));
					Resources resource = (Resources) context.getResources();
					ColorStateList csl = resource.getColorStateList(R.color.green);
					if (csl != null) {
						viewContent.effective.setTextColor(csl);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			} else if (currentTime < start_data) {
				viewContent.effective.setText(context.getResources().getString(R.string.coupon_nostart2));
				Resources resource = (Resources) context.getResources();
				ColorStateList csl = resource.getColorStateList(R.color.green);
				if (csl != null) {
					viewContent.effective.setTextColor(csl);
				}
			} else {
				viewContent.effective.setText(context.getResources().getString(R.string.coupon_expired2));
				Resources resource = (Resources) context.getResources();
				ColorStateList csl = resource.getColorStateList(R.color.red);
				if (csl != null) {
					viewContent.effective.setTextColor(csl);
				}
			}
		}
		// The listener is looked up when tapped, so delBtnClick must have been called before the
		// first tap.
		viewContent.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				delBtnOnClickListener.delFinsh(position);
			}
		});

		// A focusable button inside a list row can take the row's click, so it is made
		// non-focusable.
		viewContent.btn_del.setFocusable(false);

		// The image view is hidden unless the URL passes isImageUrl, so recycled rows never show a
		// stale image.
		if (StringUtils.isImageUrl(respEntity.getImageurl())) {
			imageLoader.displayImage(respEntity.getImageurl(), viewContent.imageView, options);
			viewContent.imageView.setVisibility(View.VISIBLE);

		} else {
			viewContent.imageView.setVisibility(View.GONE);
		}
		// Deletion is offered only while the flag is on and use_nums is exactly "0".
		if (showBtnDelFlag && "0".equals(respEntity.getUse_nums())) {
			viewContent.btn_del.setVisibility(View.VISIBLE);
		} else {
			viewContent.btn_del.setVisibility(View.GONE);
		}
		// Type "0" hides the label while "1" and "2" show their own short names; any other value
		// leaves the recycled row's label as it was.
		if ("0".equals(respEntity.getIsalliance())) {
			viewContent.txt_isalliance.setText(context.getResources().getString(R.string.common_coupon_for_short));
			viewContent.txt_isalliance.setVisibility(View.GONE);
		} else if ("1".equals(respEntity.getIsalliance())) {
			viewContent.txt_isalliance.setText(context.getResources().getString(R.string.alliance_coupon_for_short));
			viewContent.txt_isalliance.setVisibility(View.VISIBLE);
		} else if ("2".equals(respEntity.getIsalliance())) {
			viewContent.txt_isalliance.setText(context.getResources().getString(R.string.ticket_coupon_for_short));
			viewContent.txt_isalliance.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void setShowBtnDelFlag(boolean showBtnDelFlag) {
		this.showBtnDelFlag = showBtnDelFlag;
	}

	public void delBtnClick(DelBtnOnClickListener delBtnOnClickListener) {
		this.delBtnOnClickListener = delBtnOnClickListener;
	}

	static class HolderViewStatic {
		TextView title;
		TextView effective;
		TextView nums;
		TextView txt_isalliance;
		Button btn_del;
		ImageView imageView;
	}
}
