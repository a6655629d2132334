/*
 * Inflates the item layout only when the list has no recycled view to offer, then sets just the
 * title text from the entry at that position.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.MemberadvancedSearchResp;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

/**
 * Saved member searches, one title per row.
 */
public class MemberAdvancedSearchAdapter extends CTHAdapter<MemberadvancedSearchResp> {

	public MemberAdvancedSearchAdapter(Context context, List<MemberadvancedSearchResp> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Not attaching here leaves the list to add the row itself.
			convertView = mInflater.inflate(R.layout.member_advanced_search_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(data.get(position).getTitle());
		return convertView;
	}
}
