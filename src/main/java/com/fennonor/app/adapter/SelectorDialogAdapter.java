/*
 * Shows a list of plain strings for a selector dialog, one TextView per row. getView inflates the
 * row layout once and caches its TextView in the view's tag, so a recycled row only has its text
 * replaced.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class SelectorDialogAdapter extends CTHAdapter<String> {

	public SelectorDialogAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();

		String string = data.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.selector_dialog_list_item,
					null);
			viewContent.textView = (TextView) convertView
					.findViewById(R.id.textview);
			// With the tag in place, recycled rows skip the findViewById lookup.
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		viewContent.textView.setText(string);
		return convertView;
	}

	static class HolderViewStatic {
		TextView textView;
	}

}
