/*
 * Shows member groups for selection, each row holding the group name with a count in parentheses,
 * an icon and a checkbox. Row data comes from maps under the keys "memberGroup" and "memberImage",
 * counts come from index at the same position, and check state comes from selectState. All three
 * are supplied by the caller and must cover every position in data. The adapter only reads
 * selectState, so toggles have to be written into that map elsewhere and followed by a list
 * refresh.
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

import com.fennonor.mycardtoon.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * This is the caller's own map, keyed by row position and read directly on every draw.
	 */
	private HashMap<Integer, Boolean> selectState;
	public boolean isEditView;
	private int[] index;// 分组数量

	public SelectGroupAdapter(Context context, List<Map<String, Object>> data,int[] index, HashMap<Integer, Boolean> selectGroupState) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.index = index;
		selectState = selectGroupState;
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
			holder.cb_group_sel = (CheckBox)convertView.findViewById(R.id.cb_group_sel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The first row's icon is INVISIBLE rather than GONE, so it still takes up space and the
		// names stay aligned.
		if(position == 0){
			holder.iv_group_img.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_group_img.setVisibility(View.VISIBLE);
		}
		
		if (map != null) {
			// For example, group "VIP" with index[position] 5 shows "VIP(5)". The "memberGroup"
			// key must be present, because toString is called on it.
			holder.tv_group_name.setText(map.get("memberGroup").toString()+"("+index[position]+")");
			holder.iv_group_img.setBackgroundResource((Integer) map.get("memberImage"));
			// Every position needs an entry in selectState, because the Boolean is unboxed here.
			holder.cb_group_sel.setChecked(selectState.get(position));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_group_name;
		ImageView iv_group_img;
		CheckBox cb_group_sel;
	}
}
