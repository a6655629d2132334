/*
 * Robolectric tests of the letter index behind the city and member lists. The first test drives a
 * SideBar with touch events, records each letter it reports, and then checks which row the city
 * adapter gives for a letter. The second lays out a StickyListHeadersListView with a small
 * adapter. It checks that a header appears only above the first row of each letter group, and that
 * list positions still map straight to adapter items.
 */
package com.fennonor.android.stickylistheaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.adapter.MoreShopInfoAreaCityAdapter;
import com.fennonor.app.entity.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The city and member lists: side bar letter to row, rows grouped under headers. */
@RunWith(RobolectricTestRunner.class)
public class LetterIndexedListTest {

	/**
	 * Builds a City whose index key decides its letter group.
	 */
	private static City city(String name, String key) {
		City c = new City();
		c.setCityname(name);
		c.setIndex_keys(key);
		return c;
	}

	/**
	 * Sends one event at x 5, inside the bar's 20 px width. The event is recycled after dispatch,
	 * because obtain takes it from a pool.
	 */
	private static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, 5, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void sideBarTouchReportsEachLetterOnceAndAdapterFindsItsFirstRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SideBar bar = new SideBar(activity, null);
		TextView dialog = new TextView(activity);
		bar.setTextView(dialog);
		bar.layout(0, 0, 20, 280); // 28 entries, 10 px each
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		// y 5 and y 9 fall in the first 10 px slot, so only one report is expected for them. y 45
		// lands in the fifth slot, expected as C, and y 279 in the last slot, Z. y 500 is past the
		// bar and is expected to report nothing.
		touch(bar, MotionEvent.ACTION_DOWN, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 9);
		touch(bar, MotionEvent.ACTION_MOVE, 45);
		touch(bar, MotionEvent.ACTION_MOVE, 279);
		touch(bar, MotionEvent.ACTION_MOVE, 500);
		assertEquals(Arrays.asList("当前", "C", "Z"), letters);
		// The dialog text follows the last letter reported and stays visible until the finger
		// lifts.
		assertEquals("Z", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		touch(bar, MotionEvent.ACTION_UP, 279);
		assertEquals(View.GONE, dialog.getVisibility());

		List<City> cities = Arrays.asList(city("北京市", "0"), city("上海市", "1"), city("长沙市", "CHANGSHA"),
				city("成都市", "chengdu"), city("大连市", "DALIAN"));
		MoreShopInfoAreaCityAdapter adapter = new MoreShopInfoAreaCityAdapter(activity, cities);
		// The first key starting with C is CHANGSHA at index 2. The numeric keys at 0 and 1 belong
		// to no letter, and no key starts with Z, so the result is -1.
		assertEquals(2, adapter.getPositionForSection('C'));
		assertEquals(4, adapter.getPositionForSection('D'));
		assertEquals(-1, adapter.getPositionForSection('Z'));
		// The lower-case key chengdu is expected in the same group as CHANGSHA.
		assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
	}

	/** Rows whose first letters are the given ones; headers show the letter. */
	private static class LetterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		final String[] rows;

		LetterAdapter(String... rows) {
			this.rows = rows;
		}

		public int getCount() {
			return rows.length;
		}

		public Object getItem(int position) {
			return rows[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when the list offers one.
			TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			tv.setText(rows[position]);
			return tv;
		}

		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			tv.setText(rows[position].substring(0, 1));
			return tv;
		}

		public long getHeaderId(int position) {
			// The header id is the code of the first character, so Ann and Amy (both 65) share a
			// group and Bob starts a new one.
			return rows[position].charAt(0);
		}
	}

	@Test
	public void listShowsHeaderOnFirstRowOfEachGroupAndKeepsAdapterPositions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StickyListHeadersListView list = new StickyListHeadersListView(activity, null);
		activity.setContentView(list);
		final LetterAdapter adapter = new LetterAdapter("Ann", "Amy", "Bob", "Cat");
		list.setAdapter(adapter);
		// 1000 px is tall enough for all four rows, so each one becomes a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 1000);

		assertEquals(4, list.getChildCount());
		// Ann starts group A, Amy shares it, and Bob and Cat each start a group of their own.
		boolean[] headerShown = { true, false, true, true };
		for (int i = 0; i < 4; i++) {
			LinearLayout row = (LinearLayout) list.getChildAt(i);
			// Each child wraps one row; when it has more than one child, the first is taken as the
			// header slot.
			View header = row.getChildCount() > 1 ? row.getChildAt(0) : null;
			assertEquals("row " + i, headerShown[i], header != null && header.getVisibility() == View.VISIBLE);
			// assertSame shows that header slots do not shift positions: position i still returns
			// the adapter's own row string.
			assertSame(adapter.rows[i], list.getItemAtPosition(i));
		}
		TextView bobHeader = (TextView) ((LinearLayout) list.getChildAt(2)).getChildAt(0);
		assertEquals("B", bobHeader.getText().toString());
	}
}
