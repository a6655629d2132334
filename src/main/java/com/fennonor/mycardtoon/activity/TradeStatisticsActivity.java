/*
 * Hosts five statistics fragments behind a tab bar and switches between them by hiding and
 * showing, so each fragment is created once and keeps its data. Three parallel arrays, indexed
 * alike, give each tab its fragment class, icon and title. The title also serves as the tab id and
 * the fragment tag, which is how both the tab listener and the back handler find a fragment. While
 * a tab is loading, back cancels that fragment's service request instead of closing the screen.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennonor.app.views.ui.ConsumptionRankFragment;
import com.fennonor.app.views.ui.TodayFragment;
import com.fennonor.app.views.ui.TodaySummaryFragment;
import com.fennonor.app.views.ui.TransactionAmountFragment;
import com.fennonor.app.views.ui.TransactionTrendFragment;

/**
 * 交易统计: tabs for the two days' summary, the transaction list, the member ranking, the last
 * seven days' trend and today's transactions and points. As in the other tab screens, each tab
 * title is also its fragment's tag.
 */
public class TradeStatisticsActivity extends BaseInputFragmentActivity {

	/**
	 * The order must match mImageViewArray and mTextviewArray; index i of each array describes the
	 * same tab.
	 */
	private Class fragmentArray[] = { TodaySummaryFragment.class, TransactionAmountFragment.class,
			ConsumptionRankFragment.class, TransactionTrendFragment.class, TodayFragment.class };

	private int mImageViewArray[] = { R.drawable.tab_book1, R.drawable.tab_book2, R.drawable.tab_promotion3,
			R.drawable.tab_promotion1, R.drawable.tab_promotion2 };

	/**
	 * Filled from string resources in onCreate before any tab is added, because the titles are
	 * needed as tags.
	 */
	private String mTextviewArray[] = new String[5];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextviewArray[0] = getResources().getString(R.string.trade_tab_summary);
		mTextviewArray[1] = getResources().getString(R.string.trade_tab_transactions);
		mTextviewArray[2] = getResources().getString(R.string.trade_tab_rank);
		mTextviewArray[3] = getResources().getString(R.string.trade_tab_trend);
		mTextviewArray[4] = getResources().getString(R.string.trade_tab_today);
		tabHost = (BaseFragmentTagHost) findViewById(R.id.tab);
		// The fragments are placed into the R.id.content container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.content);
		tabHost.setBackgroundResource(R.color.global_tab_bg);
		tabHost.setOnRealTagChangedListener(new BaseFragmentTagHostChangeListener() {
			@Override
			public void onRealTabChanged(String tabId) {
				// The chosen tab's fragment is shown, or added the first time; the other is hidden
				// and keeps its state.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Walks every tab, not only the old and the new one, so every fragment other than
				// the chosen one ends up hidden.
				for (int i = 0; i < mTextviewArray.length; i++) {
					Fragment fragment = fm.findFragmentByTag(mTextviewArray[i]);
					if (!mTextviewArray[i].equals(tabId)) {
						if (fragment != null)
							ft.hide(fragment);
					} else if (fragment == null) {
						try {
							// newInstance needs a public no-argument constructor in each fragment
							// class; any failure is rethrown as an unchecked exception.
							ft.add(R.id.content, (Fragment) fragmentArray[i].newInstance(), mTextviewArray[i]);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					} else {
						ft.show(fragment);
					}
				}
				// A single commit applies all the hides, the show or the add together.
				ft.commit();
			}
		});
		for (int i = 0; i < fragmentArray.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
			((ImageView) view.findViewById(R.id.icon)).setImageResource(mImageViewArray[i]);
			((TextView) view.findViewById(R.id.title)).setText(mTextviewArray[i]);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(mTextviewArray[i]).setIndicator(view);
			tabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	@Override
	public void onBackPressed() {
		// While a tab is loading, back cancels that tab's request instead of leaving.
		if (isShowingLoading()) {
			hideLoading();
			// getCurrentTab is an index in the order the tabs were added, which is the array
			// order, so it yields the title that was used as the tag.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					mTextviewArray[tabHost.getCurrentTab()]);
			if (fragment instanceof TodaySummaryFragment) {
				// A fragment's service field can be null before the fragment creates it, so each
				// case checks it before cancelling.
				if (((TodaySummaryFragment) fragment).homeAccountBookService != null)
					((TodaySummaryFragment) fragment).homeAccountBookService.cancel();
			} else if (fragment instanceof TransactionAmountFragment) {
				if (((TransactionAmountFragment) fragment).service != null)
					((TransactionAmountFragment) fragment).service.cancel();
			} else if (fragment instanceof ConsumptionRankFragment) {
				if (((ConsumptionRankFragment) fragment).service != null)
					((ConsumptionRankFragment) fragment).service.cancel();
			} else if (fragment instanceof TransactionTrendFragment) {
				if (((TransactionTrendFragment) fragment).service != null)
					((TransactionTrendFragment) fragment).service.cancel();
			} else if (fragment instanceof TodayFragment && ((TodayFragment) fragment).service != null) {
				((TodayFragment) fragment).service.cancel();
			}
		} else {
			// When nothing is loading, the screen closes.
			finish();
		}
	}
}
