/*
 * Shows industry names, one string per row in a single text view, with a tag-stored holder so
 * recycled rows are rebound without repeated lookups.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class MoreShopInfoIndustryAdapter extends CTHAdapter<String> {

	public MoreShopInfoIndustryAdapter(Context context, List<String> data) {
		super(context,data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_shop_info_industry_list_item, null);
			viewContent.tv_industry = (TextView) convertView.findViewById(R.id.tv_industry);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// Binding comes after the inflate-or-reuse branch, so new and recycled rows both receive
		// the current position's string.
		viewContent.tv_industry.setText(data.get(position));
		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_industry;
	}
}
