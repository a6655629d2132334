/*
 * Shows member groups with a checkbox and checks the group the given member belongs to. Check
 * state lives in selectGroupState, which the constructor fills with false for keys 0 to 6. Each
 * getView then marks the member's tag position as true, treating -1 as 0, before setting the row's
 * checkbox. Because the tag is read on every call, the check follows the member object at draw
 * time, and an entry once set to true stays true.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.SyncMember;
import com.fennonor.mycardtoon.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetGroupAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Keyed by row position. After construction only keys 0 to 6 exist, plus whatever key the
	 * member's tag adds.
	 */
	private HashMap<Integer, Boolean> selectGroupState = new HashMap<Integer, Boolean>();
	private SyncMember member;
	private int pos;

	public SetGroupAdapter(Context context, List<Map<String, Object>> data, SyncMember member) {
		// Runs before data is assigned; it only fills the state map.
		selectGroupState();
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.member = member;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.member_spiner, parent, false);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.textView1);
			holder.iv_group_img = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.cb_group_sel = (CheckBox) convertView.findViewById(R.id.cb_group_sel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (map != null) {
			holder.tv_group_name.setText((String) map.get("memberGroup").toString());
			holder.iv_group_img.setBackgroundResource((Integer) map.get("memberImage"));
			// This local pos shadows the field, which stays untouched. For example, tag -1 gives
			// pos 0 and checks the first row, while tag 3 checks row 3.
			int pos = member.getTag();
			if (pos == -1) {
				pos = 0;
			}
			selectGroupState.put(pos, true);
			// The Boolean is unboxed here, so a row can only be drawn if its position has a state
			// entry: 0 to 6, or the member's tag.
			holder.cb_group_sel.setChecked(selectGroupState.get(position));
		}
		return convertView;
	}

	/**
	 * 初始化选中状态
	 */
	private void selectGroupState() {
		// Covers exactly seven positions, 0 through 6.
		for (int i = 0; i < 7; i++) {
			selectGroupState.put(i, false);
		}
	}

	class ViewHolder {
		TextView tv_group_name;
		ImageView iv_group_img;
		CheckBox cb_group_sel;
	}
}
