/*
 * Shows one recharge transaction handed in through the launching Intent, and lets the user cancel
 * it if it was created today and is not already cancelled. onCreate runs three steps in order:
 * initData reads the TransResp and list position from the extras, prepareView binds views and
 * click handlers, and prepareData fills the fields and picks the status text and cancel-button
 * visibility. prepareData needs both earlier steps, since it reads the transaction and writes to
 * the bound views. A confirmed cancel calls TransactionService and, on success, returns result
 * code 1 carrying the position. Pressing back during that request aborts it.
 */
package com.fennonor.mycardtoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.TransResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RechargeDetailActivity";
	private TextView txtTransactionId;// 订单ID
	private TextView txtTransactionTime;// 时间
	private TextView txtTransactionStatus;// 订单状态
	private TextView txt_expense;// 金额
	private TextView transaction_membername;// 会员名称
	private TextView form_memo;// 备注
	private LinearLayout memo_layout;
	private Button btnBack;
	private Button btnTransactionCancel;

	/**
	 * List position supplied by the caller and echoed back in the result Intent after a successful
	 * cancel.
	 */
	private Integer position;

	private TransResp transactionResp;// 订单对象

	private TransactionService transactionService;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_detail_activity);
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		// 接受订单对象
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			transactionResp = (TransResp) bundle.getSerializable("TransactionResp");
			// Bundle.getInt yields 0 when the key is absent.
			position = bundle.getInt("position");
		}
	}

	private void prepareView() {
		txtTransactionId = (TextView) findViewById(R.id.cancel_transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.cancel_transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.cancel_transaction_status);
		txt_expense = (TextView) findViewById(R.id.member_details_expense);
		((TextView) findViewById(R.id.txt_title)).setText(getResources().getString(R.string.recharge_detail_title));
		((TextView) findViewById(R.id.is_expense_txt)).setText(getResources().getString(R.string.member_details_recharge));
		transaction_membername = (TextView) findViewById(R.id.transaction_membername);
		// The member name acts as a link, drawn underlined, to the member's card details.
		transaction_membername.setOnClickListener(this);
		transaction_membername.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		memo_layout = (LinearLayout) findViewById(R.id.layout_memo);
		form_memo = (TextView) findViewById(R.id.form_memo);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnTransactionCancel = (Button) findViewById(R.id.btn_transaction_cancel);
		btnTransactionCancel.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	private void prepareData() {
		if (transactionResp != null) {
			Date today = new Date();
			SimpleDateFormat dftoday = new SimpleDateFormat("yyyy-MM-dd");
			String todayStr = dftoday.format(today);
			// Builds today's midnight, e.g. "2020-01-02 00:00:00". The helper's value is scaled by
			// 1000 so it can be compared with dateLong below.
			String todayBeginTime = todayStr + " 00:00:00";
			Long todayBeginLong = DateUtils.getLongDateString(todayBeginTime) * 1000L;
			// Appending "000" turns the creation time into milliseconds, e.g. "1577923200" becomes
			// 1577923200000. A non-numeric or null value makes Long.parseLong throw
			// NumberFormatException.
			String date = transactionResp.getCreationtime() + "000";
			Long dateLong = Long.parseLong(date);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// DateFormat.format accepts a Number and treats it as epoch milliseconds.
			String dateTime = df.format(dateLong);
			txtTransactionId.setText(transactionResp.getTnum());// 订单ID
			txtTransactionTime.setText(dateTime);
			Log.e("MemberCancelTransactionActivity", "todayBeginLong = " + todayBeginLong + " dateLong = " + dateLong
					+ " (todayBeginLong < dateLong) = " + (todayBeginLong < dateLong));
			String statusCode = transactionResp.getTstatus();
			// The comparison is strict, so a transaction stamped exactly at midnight falls in the
			// not-today branch.
			if (todayBeginLong < dateLong) {
				// Status "100" is shown as cancelled. The cancel button is visible only for a
				// non-"100" transaction created today; it is hidden in every other case. A null
				// status would throw here.
				if (statusCode.equalsIgnoreCase("100")) {
					txtTransactionStatus.setText(getResources().getString(R.string.trading_cancel));
					btnTransactionCancel.setVisibility(View.GONE);
				} else {
					txtTransactionStatus.setText(getResources().getString(R.string.trading_success));
					btnTransactionCancel.setVisibility(View.VISIBLE);
				}
			} else {
				if (statusCode.equalsIgnoreCase("100")) {
					btnTransactionCancel.setVisibility(View.GONE);
					txtTransactionStatus.setText(getResources().getString(R.string.trading_cancel));
				} else {
					btnTransactionCancel.setVisibility(View.GONE);
					txtTransactionStatus.setText(getResources().getString(R.string.trading_success));
				}
			}
			txt_expense.setText(transactionResp.getAmount());// 金额
			form_memo.setText(transactionResp.getTmemo());// 备注
			transaction_membername.setText(transactionResp.getMembername());// 会员名称
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// The caller receives RESULT_CANCELED, which tells it apart from code 1 after a
				// cancel.
				setResult(RESULT_CANCELED);
				onBackPressed();
				break;
			case R.id.btn_transaction_cancel:
				cancelTrasactionDialog();
				break;
			case R.id.transaction_membername:
				// tcid must parse as an int. A positive tcid, e.g. "12", opens hard-card details
				// with that tcid; "0" or a negative value opens soft-card details keyed by cid.
				// Both are passed as strings.
				int tcid = Integer.parseInt(transactionResp.getTcid());
				String cid = transactionResp.getCid();
				Intent intent = new Intent();
				if (tcid > 0) {
					intent.putExtra("tcid", tcid + "");
					Log.e("RechargeDetailActivity", "tcid = " + tcid);
					intent.setClass(getApplicationContext(), MemberHardcardDetailsActivity.class);
				} else {
					intent.putExtra("cid", cid + "");
					Log.e("RechargeDetailActivity", "cid = " + cid);
					intent.setClass(getApplicationContext(), MemberSoftcardDetailsActivity.class);
				}
				startActivity(intent);
				break;
		}
	}

	private void cancelTrasactionDialog() {
		// The neutral button confirms the cancel. The negative button has no listener, so it only
		// dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.istrading_cancel))
				.setNeutralButton(getResources().getString(R.string.phone_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelTrasaction();
					}
				}).setNegativeButton(getResources().getString(R.string.phone_cancel), null).create();
		dialog.show();
	}

	/** 取消交易 */
	private void cancelTrasaction() {
		showLoading(getResources().getString(R.string.bein_cancel_deal));
		if (this.transactionResp != null) {
			String tid = transactionResp.getTid();
			// The service is created lazily and kept in a field so that backClicked can abort the
			// request in flight.
			if (transactionService == null) {
				transactionService = new TransactionService(getApplicationContext());
			}
			transactionService.cancelTransactionToMember(tid, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					// The loading indicator is hidden first in both callbacks, so the UI never
					// stays blocked after the request ends.
					hideLoading();
					MobclickAgent.onEvent(getApplicationContext(), "transStatistics_todaySale_cancel");
					ToastHelper.showMsg(RechargeDetailActivity.this, succString, false);
					txtTransactionStatus.setText(getResources().getString(R.string.trading_cancel));
					btnTransactionCancel.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("position", position);
					// Result code 1 equals RESULT_FIRST_USER and is paired with the position, so
					// the caller can find the cancelled row.
					setResult(1, intent);
					finish();
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(RechargeDetailActivity.this, failString, false);
				}
			});
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While a cancel request is loading, back only hides the indicator and aborts the request,
		// and the screen stays open. Otherwise it just sets isBackAllowed.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
			return;
		}
		isBackAllowed = true;

	}
}
