/*
 * Base for fragment-hosting activities, mirroring BaseActivity: ScreenManager bookkeeping, a
 * single loading dialog, analytics and push lifecycle calls, and tracking of background
 * transitions for the main activity. It also initializes ShareSDK on every create. All screens use
 * one enter and exit animation pair, and it adds no back-key policy of its own. Subclasses supply
 * reloadData.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.fennonor.app.helper.AppOnForegroundHelper;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.ScreenManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {

	private static final String BASETAG = "BaseFragmentActivity";
	private Dialog loading;
	public Boolean isBackIntoTheFrontDesk = false; // 是否是回到前台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		ScreenManager.getScreenManager().pushActivity(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		if (MyCardToonApplication.getInstance().mainActivity != null) {
			isBackIntoTheFrontDesk = false;
		}
	}

	public void showLoading(String msg) {
		if (!isFinishing()) {
			// Like BaseActivity, the dialog is built once with the first message and reused until
			// hideLoading clears it.
			if (loading == null) {
				loading = DialogHelper.createLoadingDialog(this, msg);
				loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {

						}
						// Returning false leaves the key to the dialog's own handling.
						return false;
					}
				});
			}
			loading.show();
		}
	}

	public Boolean isShowingLoading() {
		return loading == null ? false : loading.isShowing();
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			// Clearing the field makes the next showLoading create a new dialog with the new
			// message.
			loading = null;
		}
	}

	@Override
	public void finish() {
		ScreenManager.getScreenManager().removeActivity(this);
		super.finish();
		Log.e(BASETAG, "base finish");

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// There is no class check here, so every subclass that resumes while the main activity is
		// registered passes its flag and triggers backendBecomeActive.
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			MyCardToonApplication.getInstance().mainActivity.isBackIntoTheFrontDesk = isBackIntoTheFrontDesk;
			MyCardToonApplication.getInstance().mainActivity
					.backendBecomeActive();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			// The foreground check separates the app going to the background from a switch between
			// its own screens.
			if (!AppOnForegroundHelper.isAppOnForeground(this)) {
				Log.e(BASETAG, "~~~~~~~~~~~~ to backend ~~~~~~~~~ ");
				isBackIntoTheFrontDesk = true;
				MyCardToonApplication.getInstance().mainActivity
						.cancelSyncMemberTimer(); // app到后台时取消定时同步
			}

		}

	}

	@Override
	protected void onDestroy() {
		hideLoading();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);

	}

	abstract void reloadData();

}
