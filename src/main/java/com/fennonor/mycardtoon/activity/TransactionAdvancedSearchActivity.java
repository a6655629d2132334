/*
 * Collects transaction search filters from a form, checks the day range and hands the filters back
 * to the caller as String extras, then finishes. Both dates start at today, and going back returns
 * no filters.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.TransactionAmountFragment;

import java.util.Date;

/**
 * Filters for the transaction list: type, a day range and member (Target), topic and keyword.
 * Returns result 2 with Strings MainType ("-1" all, "2" receivable, "1" recharge), BeginDate and
 * EndDate (yyyy-MM-dd), keyword, topic and Target.
 */
public class TransactionAdvancedSearchActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup rgType;
	private EditText etBegin, etEnd, etTarget, etTopic, etKeyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_advanced_search_activity);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		etBegin = (EditText) findViewById(R.id.et_begin_date);
		etEnd = (EditText) findViewById(R.id.et_end_date);
		etTarget = (EditText) findViewById(R.id.et_target);
		etTopic = (EditText) findViewById(R.id.et_topic);
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		// Both days start as today.
		String today = DateUtils.getStringDate(new Date(), DateUtils.DATE_FORMAT_DAY);
		etBegin.setText(today);
		etEnd.setText(today);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
			return;
		}
		// The dates are returned as typed, only trimmed; parsing here serves only to check them.
		String begin = etBegin.getText().toString().trim();
		String end = etEnd.getText().toString().trim();
		Date beginDate = DateUtils.getDateString(begin, DateUtils.DATE_FORMAT_DAY);
		Date endDate = DateUtils.getDateString(end, DateUtils.DATE_FORMAT_DAY);
		// Text that does not parse gives null and is refused. Equal days pass because after() is
		// false for the same instant, so a one-day range works. Example: a begin on the 5th and an
		// end on the 3rd of the same month is refused.
		if (beginDate == null || endDate == null || beginDate.after(endDate)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.trans_search_date_error), false);
			return;
		}
		// With no button checked, getCheckedRadioButtonId gives -1, which matches neither branch,
		// so the type stays "all".
		String mainType = "-1";
		if (rgType.getCheckedRadioButtonId() == R.id.rb_receivable) {
			mainType = "2";
		} else if (rgType.getCheckedRadioButtonId() == R.id.rb_recharge) {
			mainType = "1";
		}
		Intent data = new Intent();
		data.putExtra("MainType", mainType);
		data.putExtra("BeginDate", begin);
		data.putExtra("EndDate", end);
		data.putExtra("keyword", etKeyword.getText().toString().trim());
		data.putExtra("topic", etTopic.getText().toString().trim());
		data.putExtra("Target", etTarget.getText().toString().trim());
		// The result code comes from TransactionAmountFragment, so this screen and that class
		// share one constant.
		setResult(TransactionAmountFragment.ADVANCEDSEARCH, data);
		finish();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Back always leaves this screen, with no filters set as the result.
		isBackAllowed = true;
	}
}
