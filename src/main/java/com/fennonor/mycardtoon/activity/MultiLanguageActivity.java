/*
 * Lets the user pick Chinese or Japanese and applies the choice when it is confirmed. The rows and
 * buttons for each language only toggle selected states through isSelected. changeLanguague, run
 * by the confirm button, reads those states back, stores a LanguageType code in shared preferences
 * (1 for Chinese, 2 for Japanese), updates the resources' locale, broadcasts a local
 * language-change action and finishes with RESULT_OK. On start, checkLanguague reads the stored
 * code to preselect a button.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennonor.app.helper.SharePreferenceHelper;

import java.util.Locale;

public class MultiLanguageActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private RelativeLayout relayout_zh, relayout_ja;
	private Button btn_zh, btn_ja;
	private Button language_coupon;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_language_acrivity);
		prepareData();
		checkLanguague();
	}

	private void prepareData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		language_coupon = (Button) findViewById(R.id.language_coupon);
		language_coupon.setOnClickListener(this);

		relayout_zh = (RelativeLayout) findViewById(R.id.relayout_zh);
		relayout_zh.setOnClickListener(this);

		relayout_ja = (RelativeLayout) findViewById(R.id.relayout_ja);
		relayout_ja.setOnClickListener(this);

		btn_zh = (Button) findViewById(R.id.btn_zh);
		btn_zh.setOnClickListener(this);

		btn_ja = (Button) findViewById(R.id.btn_ja);
		btn_ja.setOnClickListener(this);
	}

	/**
	 * The LocalBroadcastManager is fetched on the first notice and reused after that; only
	 * receivers in this app process receive the language action.
	 */
	private void sendNotice() {
		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getApplicationContext());

		mLocalBroadcastManager.sendBroadcast(new Intent(
				"com.fennonor.cardtoon.notice.ACTION_LANGUAGE"));
	}

	/**
	 * Keeps the two buttons mutually exclusive: index 1 selects Chinese, 2 selects Japanese, and
	 * any other index leaves both states as they were.
	 */
	private void isSelected(int index) {
		switch (index) {
		case 1:
			btn_zh.setSelected(true);
			btn_ja.setSelected(false);
			break;

		case 2:
			btn_zh.setSelected(false);
			btn_ja.setSelected(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			this.finish();
			break;

		case R.id.language_coupon:
			changeLanguague();
			break;

		case R.id.relayout_zh:
		case R.id.btn_zh:
			isSelected(1);
			break;

		case R.id.relayout_ja:
		case R.id.btn_ja:
			isSelected(2);
			break;

		default:
			break;
		}
	}

	private void changeLanguague() {

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		// If neither button is selected, nothing is stored and the locale field is untouched, but
		// the configuration update, the broadcast and RESULT_OK still happen.
		if (btn_zh.isSelected()) {
			SharePreferenceHelper.setIntValue(getApplicationContext(),
					"LanguageType", 1);
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (btn_ja.isSelected()) {
			SharePreferenceHelper.setIntValue(getApplicationContext(),
					"LanguageType", 2);
			config.locale = Locale.JAPANESE;
		}
		// The new locale applies to resources looked up through this Resources object after this
		// call.
		resources.updateConfiguration(config, dm);
		sendNotice();
		setResult(RESULT_OK);
		this.finish();
	}

	private void checkLanguague() {

		int id = SharePreferenceHelper.getIntValue(getApplicationContext(),
				"LanguageType");
		Log.d("MultiLanguageActivity", "LanguageType = " + id);
		switch (id) {
		// A stored value of 0 is handled like 1, so Chinese is preselected; any value other than
		// 0, 1 or 2 leaves both buttons unselected.
		case 0:
			isSelected(1);
			break;

		case 1:
			isSelected(1);
			break;

		case 2:
			isSelected(2);
			break;

		default:
			break;
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// This path finishes without calling setResult, unlike the on-screen back button, which
		// sets RESULT_CANCELED explicitly.
		this.finish();
	}

}
