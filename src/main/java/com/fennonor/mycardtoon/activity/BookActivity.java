/*
 * Hosts three tabs: current bookings, booking history and the order list. Their fragment class,
 * icon and title are held in arrays that share the tab index. setTab installs a listener that
 * keeps one fragment per tab, found by its title as the fragment tag: it adds the fragment on
 * first selection and hides the others. initView then adds the tabs, leaving out the order tab
 * when the stored "production" switch is "0". Badge counts are static fields on CheckMsgService;
 * clearBadge reports them and zeroes them only after the server confirms.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.views.ui.BookCurrentFragment;
import com.fennonor.app.views.ui.BookHistoryFragment;
import com.fennonor.app.views.ui.OrderListFragment;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定界面
 *
 */
public class BookActivity extends BaseInputFragmentActivity {

	private static final String TAG = "BookActivity";

	private LayoutInflater layoutInflater;

	BookCurrentFragment fragment1;

	BookHistoryFragment fragment2;

	OrderListFragment fragment3;

	FragmentManager fm;

	FragmentTransaction ft;

	/**
	 * Index 0 is current bookings, 1 is history and 2 is orders. The icon and title arrays use the
	 * same indices.
	 */
	private Class fragmentArray[] = { BookCurrentFragment.class,
			BookHistoryFragment.class, OrderListFragment.class };

	private int mImageViewArray[] = { R.drawable.tab_book1,
			R.drawable.tab_book2, R.drawable.tab_book1 };

	/**
	 * Filled in setTab. Each title is both the tab id and the fragment tag, so the three titles
	 * must differ.
	 */
	private String mTextviewArray[] = new String[3];

	private CheckMsgService checkMsgService;

	private BadgeView orderBadge;

	/**
	 * Value of the "production" key from the stored switch JSON. It stays "" when the JSON is null
	 * or lacks the key.
	 */
	private String switchs = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// setTab must run first: it fills the titles and assigns tabHost, and initView uses both.
		setTab();

		initView();

	}

	/**
	 * 初始化tab内容
	 */
	private void setTab() {
		String book_current = getResources().getString(R.string.book_current);
		String book_history = getResources().getString(R.string.book_history);
		String order_list = getResources().getString(R.string.my_order);

		mTextviewArray[0] = book_current;
		mTextviewArray[1] = book_history;
		mTextviewArray[2] = order_list;

		tabHost = (BaseFragmentTagHost) findViewById(R.id.tab);

		tabHost.setup(this, getSupportFragmentManager(), R.id.content);

		tabHost.setBackgroundResource(R.color.global_tab_bg);// 设置背景
		
		/**
		 * tab切换监听
		 */
		BaseFragmentTagHostChangeListener tabListener = new BaseFragmentTagHostChangeListener() {

			@Override
			public void onRealTabChanged(String tabId) {

				if(fm == null){
					fm = getSupportFragmentManager();
				}
				Log.e(TAG, tabId + fm);

				// A reference still null is looked up by tag each time. A fragment added in an
				// earlier transaction is found once that commit has run.
				if(fragment1 == null){
					fragment1 = (BookCurrentFragment) fm
							.findFragmentByTag(mTextviewArray[0]);
				}
				if(fragment2 == null){
					fragment2 = (BookHistoryFragment) fm
							.findFragmentByTag(mTextviewArray[1]);
		
				}
				if(fragment3 == null){
					fragment3 = (OrderListFragment) fm
							.findFragmentByTag(mTextviewArray[2]);
		
				}
				// A new transaction on each change leaves only the selected tab's fragment
				// visible.
				ft = fm.beginTransaction();

				if (tabId.equalsIgnoreCase(mTextviewArray[0])) {

					if (fragment1 == null) {
						Log.e(TAG, "add tag 1");
						// The fragment is added with its title as tag, so a later tab change finds
						// it by tag and shows it instead of adding another.
						ft.add(R.id.content, new BookCurrentFragment(),
								mTextviewArray[0]);
					} else {
						ft.show(fragment1);
					}
					if (fragment2 != null) {
						ft.hide(fragment2);
					}
					if (fragment3 != null) {
						ft.hide(fragment3);
					}

				} else if (tabId.equalsIgnoreCase(mTextviewArray[1])) {
					if (fragment1 != null) {
						ft.hide(fragment1);
					}

					if (fragment2 == null) {
						Log.e(TAG, "add tag 2");
						ft.add(R.id.content, new BookHistoryFragment(),
								mTextviewArray[1]);
					} else {
						ft.show(fragment2);
					}
					if (fragment3 != null) {
						ft.hide(fragment3);
					}

				} else if (tabId.equalsIgnoreCase(mTextviewArray[2])) {

					if (fragment1 != null) {
						ft.hide(fragment1);
					}
					if (fragment2 != null) {
						ft.hide(fragment2);
					}
					if (fragment3 == null) {
						Log.e(TAG, "add tag 0");
						ft.add(R.id.content, new OrderListFragment(),
								mTextviewArray[2]);
					} else {
						ft.show(fragment3);
					}

					// Opening the orders tab reports both counts and zeroes them once the server
					// confirms.
					clearBadge(true);
				}

				// commit schedules the transaction rather than running it at once.
				ft.commit();

			}
		};
		tabHost.setOnRealTagChangedListener(tabListener);

	}

	/**
	 * 初始化界面控件内容
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		// With no stored switch JSON, no tabs are added at all.
		JSONObject jsonObject = SharePreferenceHelper.getSwitch(this);
		if (jsonObject != null) {
			try {
				switchs = jsonObject.getString("production");
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

			int count = fragmentArray.length;

			for (int i = 0; i < count; i++) {
				if (jsonObject != null) {
					// 开关为"0"时不显示订单tab
					if ("0".equals(switchs)) {
						if (i == 2) {
							// Returning at index 2 leaves only tabs 0 and 1. Orders is last in the
							// array, so no later tab is skipped.
							return;
						}
					}
					TabHost.TabSpec tabSpec = tabHost.newTabSpec(
							mTextviewArray[i]).setIndicator(getTabItemView(i));
					tabHost.addTab(tabSpec, fragmentArray[i], null);

				}
			}

		}

	}

	/**
	 * 生成tab项视图
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_indicator, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(mImageViewArray[index]);

		// Only the order tab gets a badge. It uses the count at the moment the indicator is built;
		// afterwards clearBadge can only hide it.
		if (index == 2) {
			if (orderBadge == null) {
				orderBadge = new BadgeView(this, imageView);
			}

			if (CheckMsgService.ORDER_BADGE_COUNT > 0) {
				orderBadge.setText(CheckMsgService.ORDER_BADGE_COUNT + "");
				orderBadge.show();
			} else {
				orderBadge.hide();
			}

		}

		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		if(fm == null){
			fm = getSupportFragmentManager();
		}

		// The current tab index matches the array index, since the tabs are added in array order.
		switch (tabHost.getCurrentTab()) {
		case 0:
			if(fragment1 == null){
				fragment1 = (BookCurrentFragment) fm
						.findFragmentByTag(mTextviewArray[0]);
			}

			if (fragment1.bookService != null) {
				fragment1.bookService.cancel();
			}

			if (fragment1.isShowingLoading()) {
				fragment1.hideLoading();
			} else {
				Log.i(TAG, "fragment1 onBackPressed ");

				// With book badges pending, back reports them instead of finishing.
				// clearBadge(false) finishes once the server replies, whether it succeeds or
				// fails.
				if (CheckMsgService.BOOK_BADGE_COUNT > 0) {
					clearBadge(false);
				} else {
					this.finish();
				}

			}
			break;
		case 1:
			if(fragment2 == null){
				fragment2 = (BookHistoryFragment) fm
						.findFragmentByTag(mTextviewArray[1]);
			}

			if (fragment2.bookService != null) {
				fragment2.bookService.cancel();
			}
			if (fragment2.isShowingLoading()) {
				fragment2.hideLoading();
			} else {

				Log.i(TAG, "fragment2 onBackPressed ");
				if (CheckMsgService.BOOK_BADGE_COUNT > 0) {
					clearBadge(false);
				} else {
					this.finish();
				}
			}

			break;
		case 2:
			if(fragment3 == null){
				fragment3 = (OrderListFragment) fm
						.findFragmentByTag(mTextviewArray[2]);
			}

			if (fragment3.service != null) {
				fragment3.service.cancel();
			}
			if (fragment3.isShowingLoading()) {
				fragment3.hideLoading();
			} else {

				Log.i(TAG, "fragment3 onBackPressed ");

				// Here clearBadge(true) never finishes. After a confirmed reset the counts are 0,
				// so the next back press finishes. After a failure they stay, and back reports
				// them again.
				if (CheckMsgService.BOOK_BADGE_COUNT
						+ CheckMsgService.ORDER_BADGE_COUNT > 0) {
					clearBadge(true);
				} else {
					this.finish();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 反馈清除角标结果
	 * @param isorder
	 */
	private void clearBadge(final boolean isorder) {
		// Without the main activity reference nothing is sent, the counts stay, and nothing
		// finishes.
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			if (checkMsgService == null) {
				checkMsgService = new CheckMsgService(getApplicationContext());
			}
			CheckMsgResp msgResp = new CheckMsgResp();
			// The book count is always sent. The order count goes in setB12 only in order mode.
			msgResp.setB4(CheckMsgService.BOOK_BADGE_COUNT);
			if (isorder) {
				msgResp.setB12(CheckMsgService.ORDER_BADGE_COUNT);
			}
			Log.i(TAG, "ORDER_BADGE_COUNT = " + CheckMsgService.ORDER_BADGE_COUNT);
			checkMsgService.checkMsgUpdate(msgResp,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							// Counts are reset only after the server confirms. On failure they are
							// kept, and the activity finishes only when not in order mode.
							CheckMsgService.BOOK_BADGE_COUNT = 0;
							if (isorder) {
								CheckMsgService.ORDER_BADGE_COUNT = 0;
								if (orderBadge != null) {
									orderBadge.hide();
								}
							} else {
								finish();
							}
						}

						@Override
						public void onFailed(String failString) {
							// Outside order mode the activity still finishes, so back is not
							// blocked by a failed report.
							if (!isorder) {
								finish();
							}
						}
					});

		}
	}

}
