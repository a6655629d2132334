package com.fennonor.android.widget.viewpagerindicator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.fennonor.app.adapter.IntroAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The intro pager: page changes reach the listener set on the bound indicator. */
@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest {

	@Test
	public void boundIndicatorForwardsPageSelection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new IntroAdapter(Arrays.asList(android.R.drawable.star_on, android.R.drawable.star_off,
				android.R.drawable.star_on), activity));
		CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
		indicator.setViewPager(pager);
		final List<Integer> selected = new ArrayList<Integer>();
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		pager.setCurrentItem(2);
		assertEquals(Arrays.asList(2), selected);
	}
}
