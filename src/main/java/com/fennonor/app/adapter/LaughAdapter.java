/*
 * Supplies icon-and-name cells, pairing each drawable ID in the given array with the string at the
 * same index in a string-array resource. The holder keeps only the inflated root, so the icon and
 * name views are looked up again on every bind.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.mycardtoon.activity.R;

public class LaughAdapter extends BaseAdapter {
	Context context;
	int[] icons;
	String[] names;

	public LaughAdapter(Context aContext, int[] iconIDs, int nameRestId) {
		this.context = aContext;
		this.icons = iconIDs;
		// The names are resolved once, at construction, from the string-array resource ID.
		names = context.getResources().getStringArray(nameRestId);
	}

	@Override
	public int getCount() {

		// The count follows the icon array alone, so a names array shorter than the icons yields
		// cells with nothing bound.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {

		// No item object backs a cell; the position is the only handle callers get.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LaughStatic view;

		if (convertView != null) {
			view = (LaughStatic) convertView.getTag();
		} else {
			view = new LaughStatic();
			view.itemView = LayoutInflater.from(context).inflate(
					R.layout.laught_item_view, null);

			convertView = view.itemView;
			convertView.setTag(view);
		}

		// A position past either array leaves the cell unbound. For example, with 5 icons and 4
		// names, position 4 shows the layout defaults, or a recycled cell's previous content.
		if (icons.length > position && names.length > position) {
			int restid = icons[position];
			String name = names[position];

			ImageView iv = (ImageView) view.itemView
					.findViewById(R.id.icon);
			TextView tv = (TextView) view.itemView
					.findViewById(R.id.txt_name);

			iv.setImageResource(restid);
			tv.setText(name);

		}

		return convertView;
	}

	static class LaughStatic {
		View itemView;
	}
}
