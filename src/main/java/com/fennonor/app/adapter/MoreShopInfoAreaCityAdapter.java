package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.SideBar;
import com.fennonor.android.stickylistheaders.StickyListHeadersAdapter;
import com.fennonor.app.entity.City;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

/**
 * City names grouped under sticky headers by the first character of their index key (a letter,
 * or "0" for the current city and "1" for the hot ones); the list comes sorted by that key.
 */
public class MoreShopInfoAreaCityAdapter extends CTHAdapter<City> implements StickyListHeadersAdapter {

	public MoreShopInfoAreaCityAdapter(Context context, List<City> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_shop_info_area_city_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_city)).setText(data.get(position).getCityname());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_list_header, parent, false);
		}
		// Keys "0" and "1" hold the current and the hot cities, named as on the side bar.
		char section = sectionOf(position);
		((TextView) convertView.findViewById(R.id.name)).setText(section == '0' ? SideBar.LETTERS[0]
				: section == '1' ? SideBar.LETTERS[1] : String.valueOf(section));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the section character's code, and the list compares neighbours. Each
		// section's rows must therefore be adjacent, which the sort by index key ensures.
		return sectionOf(position);
	}

	/** The first position whose index key starts with the letter, or -1 when none does. */
	public int getPositionForSection(char section) {
		for (int i = 0; i < data.size(); i++) {
			// Upper-casing lets a lower-case letter match too. The scan returns the first row of
			// the section.
			if (sectionOf(i) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	/** Upper-case first character of the row's index key; '#' when the key is empty. */
	private char sectionOf(int position) {
		String key = data.get(position).getIndex_keys();
		// Rows with a null or empty key all fall under '#'.
		return key == null || key.length() == 0 ? '#' : Character.toUpperCase(key.charAt(0));
	}
}
