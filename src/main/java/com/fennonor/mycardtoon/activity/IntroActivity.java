/*
 * Shows a swipeable four-page tutorial, one drawable per page, and leaves for MainActivity only
 * through the skip button. prepareView stores a preference value, binds the ViewPager to an
 * IntroAdapter over the drawable ids and links the page indicator to that pager. The skip button
 * is made visible once a page is selected, and back presses are swallowed.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fennonor.android.widget.viewpagerindicator.CirclePageIndicator;
import com.fennonor.app.adapter.IntroAdapter;
import com.fennonor.app.helper.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "IntroActivity";
	private ViewPager viewPager;
	private CirclePageIndicator circlePageIndicator;
	private List<Integer> datas;
	private Button btnSkip;

	private IntroAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		prepareView();
	}

	@Override
	void reloadData() {
    }

	@Override
	void backClicked() {
    }

	private void prepareView() {
		// Writes 1 under MyCardtoon_INTRO as soon as the screen is built, before any page has been
		// viewed or skipped.
		SharePreferenceHelper.setIntValue(getApplicationContext(), "MyCardtoon_INTRO", 1);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnSkip.setOnClickListener(this);
		// Pages appear in insertion order, so the tutorial runs from background 01 to 04.
		datas = new ArrayList<Integer>();
		datas.add(R.drawable.tutorial_background_01);
		datas.add(R.drawable.tutorial_background_02);
		datas.add(R.drawable.tutorial_background_03);
		datas.add(R.drawable.tutorial_background_04);

		adapter = new IntroAdapter(datas, getApplicationContext());

		viewPager.setAdapter(adapter);
		circlePageIndicator.setViewPager(viewPager);
		circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

			}

			@Override
			public void onPageSelected(final int index) {
				Log.w(TAG, "index:" + index);
				// Any selection, including swiping back to the first page, makes the skip button
				// visible, and nothing here hides it again.
				btnSkip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			// Starts MainActivity and finishes this activity, so the intro is not left on the back
			// stack.
			Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
			startActivity(mainIntent);
			IntroActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is consumed without calling super, so the skip button is the only way out.
		Log.e(TAG, "Don't go back");
	}
}
