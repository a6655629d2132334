package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fennonor.app.helper.SharePreferenceHelper;

/**
 * Launcher: the intro on first run (IntroActivity sets the INTRO flag), the main screen after.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any stored value other than 1, including none at all, counts as not seen and shows the
		// intro.
		boolean introSeen = SharePreferenceHelper.getIntValue(getApplicationContext(),
				SharePreferenceHelper.INTRO) == 1;
		startActivity(new Intent(this, introSeen ? MainActivity.class : IntroActivity.class));
		// Finished so that back from the next screen does not return here.
		finish();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
	}
}
