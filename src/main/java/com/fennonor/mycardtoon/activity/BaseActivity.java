/*
 * Common base for the app's plain activities. It registers each instance with ScreenManager on
 * create and removes it on finish, chooses the enter and exit animations, and owns a single
 * loading dialog. It forwards resume and pause to the analytics and push SDKs. It also records
 * whether the app went to the background, so the main activity can be told when a screen comes
 * back. Subclasses supply reloadData and backClicked; the back key reaches the default behaviour
 * only when isBackAllowed is true.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.helper.AppOnForegroundHelper;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.ScreenManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

	private static final String BASETAG = "BaseActivity";
	private Dialog loading;
	/**
	 * While false, onBackPressed runs backClicked only and never lets the system close the screen.
	 */
	public Boolean isBackAllowed = false; // 是否允许页面返回
	/**
	 * Set true in onStop when the app has left the foreground, then copied to the main activity on
	 * the next onResume.
	 */
	public Boolean isBackIntoTheFrontDesk = false; // 是否是回到前台

	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().pushActivity(this);

		// These listed screens slide up from the bottom, and finish uses a matching list to slide
		// them back down, so both lists must name the same classes.
		if (getClass() == AccountLoginActivity.class
				|| getClass() == MoreCardTemplateActivity.class
				|| getClass() == BlackBoardModelActivity.class
				|| getClass() == SmsModelActivity.class
				|| getClass() == SettingPrivacyPsdActivity.class
				|| getClass() == ReceiptCouponActivity.class
				|| getClass() == ReceiptPushCouponActivity.class
				|| getClass() == MoreOrderDetailsActivity.class
				|| getClass() == ReceiptRechargeActivity.class) {
			overridePendingTransition(R.anim.activity_pushtotop,
					R.anim.activity_noanim);

		} else {

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		if (MyCardToonApplication.getInstance().mainActivity != null) {
			isBackIntoTheFrontDesk = false;
		}

	}

	abstract void reloadData();

	public void showLoading(String msg) {
		if (!isFinishing()) {
			// One dialog per activity: it is created with the message on the first show, and later
			// calls reuse it and keep that first message until hideLoading clears it.
			if (loading == null) {
				loading = DialogHelper.createLoadingDialog(this, msg);
				loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The repeat-count check fires back handling once per press rather than on
						// key repeat; returning false leaves the dialog's own key handling in
						// place.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							BaseActivity.this.onBackPressed();
						}
						return false;
					}
				});
			}
			loading.show();
		}
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			// Clearing the field makes the next showLoading build a fresh dialog with its new
			// message.
			loading = null;
		}
	}

	public Boolean isShowingLoading() {
		return loading == null ? false : loading.isShowing();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);

		// MainActivity itself is skipped; other screens pass it their background flag and ask it
		// to resume its background work.
		if (getClass() != MainActivity.class
				&& MyCardToonApplication.getInstance().mainActivity != null) {
			MyCardToonApplication.getInstance().mainActivity.isBackIntoTheFrontDesk = isBackIntoTheFrontDesk;
			MyCardToonApplication.getInstance().mainActivity
					.backendBecomeActive();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getClass() != MainActivity.class
				&& MyCardToonApplication.getInstance().mainActivity != null) {

			// onStop also fires when moving between the app's own screens, so the foreground check
			// separates leaving the app from normal navigation.
			if (!AppOnForegroundHelper.isAppOnForeground(this)) {
				Log.e(BASETAG, "~~~~~~~~~~~~ to backend ~~~~~~~~~ ");
				isBackIntoTheFrontDesk = true;
				MyCardToonApplication.getInstance().mainActivity
						.cancelSyncMemberTimer(); // app到后台时取消定时同步
			}

		}

	}

	@Override
	public void finish() {
		ScreenManager.getScreenManager().removeActivity(this);
		super.finish();
		Log.e(BASETAG, "base finish");

		// Called after super.finish so the chosen exit animation applies to this closing screen.
		if (getClass() == AccountLoginActivity.class
				|| getClass() == MoreCardTemplateActivity.class
				|| getClass() == BlackBoardModelActivity.class
				|| getClass() == SmsModelActivity.class
				|| getClass() == SettingPrivacyPsdActivity.class
				|| getClass() == ReceiptCouponActivity.class
				|| getClass() == ReceiptPushCouponActivity.class
				|| getClass() == MoreOrderDetailsActivity.class
				|| getClass() == ReceiptRechargeActivity.class) {

			overridePendingTransition(0, R.anim.activity_pushtobottom);
			Log.e(BASETAG, "base finish overridePendingTransition");

		} else {

			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);

	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing before the activity's window goes away.
		hideLoading();
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		Log.e(BASETAG, "BaseActivity onBackPressed");
		// backClicked always runs first, whether or not the default back handling follows.
		backClicked();
		if (isBackAllowed) {
			super.onBackPressed();
		}

	}

	abstract void backClicked();

}
