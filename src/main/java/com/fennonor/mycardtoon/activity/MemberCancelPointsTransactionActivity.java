/*
 * Shows one points transaction passed in by the caller and lets the user cancel it. onCreate reads
 * the serialized transaction, list position and member name from the intent extras, binds the
 * views, then fills them. The cancel button is shown only for a transaction created after the
 * start of today whose status is not "100" and whose subtype is "4". Confirming the dialog sends
 * the cancel request through a TransactionService that is created once and reused. On success the
 * activity returns RESULT_OK with the same position; pressing back while the request is loading
 * hides the progress and cancels the service instead of leaving.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberCancelPointsTransactionActivity extends BaseActivity
		implements View.OnClickListener {
	private static final String TAG = "MemberCancelPointsTransactionActivity";
	/**
	 * Stays null when the intent has no extras; prepareData and cancelTrasaction then do nothing
	 * with it.
	 */
	private HomePointsListResp transactionResp;
	private TextView txt_points_title;
	private TextView txtTransactionId;
	private TextView txtTransactionTime;
	private TextView txtTransactionStatus;
	private Button btnTransactionCancel;
	private TextView txtTransactionContent;
	private TransactionService transactionService;
	private TextView txt_points_membername;
	private Button btnBack;
	/**
	 * Boxed from Bundle.getInt, so it is 0 when the "position" extra is missing; it is handed back
	 * unchanged in the success result.
	 */
	private Integer position;
	private TextView is_expense_txt;
	private TextView member_details_expense;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_detail_activity);
		// The order matters: prepareData writes into views found by prepareView, using the fields
		// initData fills.
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			transactionResp = (HomePointsListResp) bundle
					.getSerializable("TransactionResp");
			position = bundle.getInt("position");
			name = bundle.getString("name");
		}
	}

	private void prepareView() {
		txtTransactionId = (TextView) findViewById(R.id.cancel_transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.cancel_transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.cancel_transaction_status);
		txtTransactionContent = (TextView) findViewById(R.id.form_memo);

		txt_points_membername = (TextView) findViewById(R.id.transaction_membername);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnTransactionCancel = (Button) findViewById(R.id.btn_transaction_cancel);
		btnTransactionCancel.setOnClickListener(this);

		is_expense_txt = (TextView) findViewById(R.id.is_expense_txt);
		member_details_expense = (TextView) findViewById(R.id.member_details_expense);
		txt_points_title = (TextView) findViewById(R.id.txt_title);
		txt_points_title.setText(getResources().getString(R.string.consume_point_details));
	}

	private void prepareData() {
		if (transactionResp != null) {
			Date today = new Date();
			SimpleDateFormat dftoday = new SimpleDateFormat("yyyy-MM-dd");
			String todayStr = dftoday.format(today);
			String todayBeginTime = todayStr + " 00:00:00";
			// Builds local midnight of today as text and scales DateUtils' value by 1000 so it
			// compares in the same milliseconds unit as dateLong.
			Long todayBeginLong = DateUtils.getLongDateString(todayBeginTime) * 1000L;
			// Appending "000" turns a seconds string into milliseconds, e.g. "123" becomes
			// "123000"; a creation time that is not all digits makes Long.parseLong throw
			// NumberFormatException.
			String date = transactionResp.getCreationtime() + "000";
			Long dateLong = Long.parseLong(date);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// DateFormat.format(Object) accepts a Number and formats it as that many milliseconds
			// since the epoch.
			String dateTime = df.format(dateLong);
			txtTransactionId.setText(transactionResp.getClientpointsid());
			txtTransactionTime.setText(dateTime);
			String statusCode=transactionResp.getStatus();
			String subType=transactionResp.getSubtype();
			// Strictly after today's midnight; a transaction at exactly midnight falls into the
			// earlier branch.
			if(todayBeginLong < dateLong){//今天以后
				// Status "100" is treated as already cancelled, so no cancel button is offered.
				if("100".equalsIgnoreCase(statusCode)){
					txtTransactionStatus.setText("积分交易已取消");
					btnTransactionCancel.setVisibility(View.GONE);
				}else{
					// Of today's non-cancelled transactions, only subtype "4" can be cancelled.
					if("4".equalsIgnoreCase(subType)){
						btnTransactionCancel.setVisibility(View.VISIBLE);
					}else{
						btnTransactionCancel.setVisibility(View.GONE);

					}
					txtTransactionStatus.setText(getResources().getString(R.string.integral_trading_success));

				}
			}else{//此前
				if ("100".equalsIgnoreCase(statusCode)) {
					txtTransactionStatus.setText(getResources().getString(R.string.integral_trading_cancel));
					btnTransactionCancel.setVisibility(View.GONE);

				}else {
					if("4".equalsIgnoreCase(subType)){
						btnTransactionCancel.setVisibility(View.GONE);

					}else{
						btnTransactionCancel.setVisibility(View.GONE);
					}
					txtTransactionStatus.setText(getResources().getString(R.string.integral_trading_success));

				}
			}
			// Subtype "4" with cptypes "1" is labelled recharge and with "2" consume; any other
			// combination, including every non-"4" subtype, gets the gain label.
			if("4".equalsIgnoreCase(transactionResp.getSubtype()) && "1".equalsIgnoreCase(transactionResp.getCptypes())){//充值
				is_expense_txt.setText(getResources().getString(R.string.recharge_point_txt));
			}else if("4".equalsIgnoreCase(transactionResp.getSubtype()) && "2".equalsIgnoreCase(transactionResp.getCptypes())){//消费
				is_expense_txt.setText(getResources().getString(R.string.consume_point_txt));

			}else{
				is_expense_txt.setText(getResources().getString(R.string.gain_point_txt));

			}
			// The memo is appended after the remark label only when non-empty; otherwise just the
			// content is shown.
			if (StringUtils.isNotEmpty(transactionResp.getMemo())) {
				txtTransactionContent.setText(transactionResp.getContent()
						+ getResources().getString(R.string.remark)
						+ transactionResp.getMemo());

			} else {
				txtTransactionContent.setText(transactionResp.getContent());
			}
			member_details_expense.setText(transactionResp.getPoints());
			txt_points_membername.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Marks the result as cancelled before leaving so the caller does not update its list.
			setResult(Activity.RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.btn_transaction_cancel:
			cancelTrasactionDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * Asks for confirmation first; the neutral button starts the cancel and the negative button
	 * has no listener, so it only dismisses the dialog.
	 */
	private void cancelTrasactionDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.isintegral_trading_cancel))
				.setNeutralButton(
						getResources().getString(R.string.phone_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelTrasaction();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.phone_cancel), null)
				.create();
		dialog.show();
	}

	private void cancelTrasaction() {
		// The loading state is what backClicked checks to decide whether to abort the request.
		showLoading(getResources().getString(R.string.bein_cancel_deal));
		if (transactionResp != null) {
			String tid = transactionResp.getClientpointsid();
			// Kept in a field so backClicked can cancel the same in-flight request.
			if (transactionService == null) {
				transactionService = new TransactionService(
						getApplicationContext());
			}
			transactionService.cancelPointsTransactionToMember(tid,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							ToastHelper.showMsg(
									MemberCancelPointsTransactionActivity.this,
									succString, false);
							txtTransactionStatus
									.setText(getResources()
											.getString(
													R.string.integral_trading_cancel));
							btnTransactionCancel.setVisibility(View.GONE);
							Intent intent = new Intent();
							intent.putExtra("position", position);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper
									.showMsg(
											MemberCancelPointsTransactionActivity.this,
											failString, false);
						}
					});
		}
	}

	@Override
	void reloadData() {

	}

	/**
	 * While loading, back aborts the request rather than leaving the screen; otherwise it sets the
	 * inherited isBackAllowed flag to true.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
		} else {
			isBackAllowed = true;
		}

	}

}
