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
import com.fennonor.app.views.ui.TodaySummaryFragment;
import com.fennonor.app.views.ui.TransactionAmountFragment;

/**
 * 交易统计: tabs for the two days' summary, the transaction list and the member ranking. As in
 * the other tab screens, each tab title is also its fragment's tag.
 */
public class TradeStatisticsActivity extends BaseInputFragmentActivity {

	private Class fragmentArray[] = { TodaySummaryFragment.class, TransactionAmountFragment.class,
			ConsumptionRankFragment.class };

	private int mImageViewArray[] = { R.drawable.tab_book1, R.drawable.tab_book2, R.drawable.tab_promotion3 };

	private String mTextviewArray[] = new String[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextviewArray[0] = getResources().getString(R.string.trade_tab_summary);
		mTextviewArray[1] = getResources().getString(R.string.trade_tab_transactions);
		mTextviewArray[2] = getResources().getString(R.string.trade_tab_rank);
		tabHost = (BaseFragmentTagHost) findViewById(R.id.tab);
		tabHost.setup(this, getSupportFragmentManager(), R.id.content);
		tabHost.setBackgroundResource(R.color.global_tab_bg);
		tabHost.setOnRealTagChangedListener(new BaseFragmentTagHostChangeListener() {
			@Override
			public void onRealTabChanged(String tabId) {
				// The chosen tab's fragment is shown, or added the first time; the other is hidden
				// and keeps its state.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				for (int i = 0; i < mTextviewArray.length; i++) {
					Fragment fragment = fm.findFragmentByTag(mTextviewArray[i]);
					if (!mTextviewArray[i].equals(tabId)) {
						if (fragment != null)
							ft.hide(fragment);
					} else if (fragment == null) {
						ft.add(R.id.content, i == 0 ? new TodaySummaryFragment() : i == 1
								? new TransactionAmountFragment() : new ConsumptionRankFragment(), mTextviewArray[i]);
					} else {
						ft.show(fragment);
					}
				}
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
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					mTextviewArray[tabHost.getCurrentTab()]);
			if (fragment instanceof TodaySummaryFragment) {
				if (((TodaySummaryFragment) fragment).homeAccountBookService != null)
					((TodaySummaryFragment) fragment).homeAccountBookService.cancel();
			} else if (fragment instanceof TransactionAmountFragment) {
				if (((TransactionAmountFragment) fragment).service != null)
					((TransactionAmountFragment) fragment).service.cancel();
			} else if (fragment != null && ((ConsumptionRankFragment) fragment).service != null) {
				((ConsumptionRankFragment) fragment).service.cancel();
			}
		} else {
			finish();
		}
	}
}
