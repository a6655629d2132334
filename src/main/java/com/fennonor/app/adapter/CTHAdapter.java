package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the rows, the context and an inflater; subclasses build the
 * row views.
 */
public abstract class CTHAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;
	protected LayoutInflater mInflater;

	public CTHAdapter(Context context, List<T> data) {
		this.context = context;
		// The caller's list is held as is. Changes to it need notifyDataSetChanged.
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow rows only while the list is unchanged.
		return position;
	}
}
