package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fennonor.app.entity.TransResp;

/**
 * One payment (maintype "2"). Same screen and protocol as RechargeDetailActivity: Bundle
 * {@code TransactionResp} and {@code position} in; a same-day cancel returns result 1 +
 * {@code position}. A payment shows the amount received (need_pay).
 */
public class TransactionDetailActivity extends RechargeDetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super builds the screen from the same extra; this only changes the title and the amount
		// label and value.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_title)).setText(getResources().getString(
				R.string.transaction_detail_title));
		((TextView) findViewById(R.id.is_expense_txt)).setText(getResources().getString(
				R.string.member_details_txt_expense_amount));
		TransResp transResp = (TransResp) getIntent().getSerializableExtra("TransactionResp");
		// Without the extra, the amount field keeps whatever super set.
		if (transResp != null) {
			((TextView) findViewById(R.id.member_details_expense)).setText(transResp.getNeed_pay());
		}
	}
}
