/*
 * Sets a new password using a verification code for the account name passed in the launching
 * intent's "account" extra. SubmitData checks the code and both password fields, then calls
 * AccountService.resetPsw. On success it returns RESULT_OK with the account and new password, so
 * the calling screen can refill its login fields.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class AccountResetPswActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "AccountResetPswActivity";
	
	private EditText txtCode;
	private EditText txtPsw;
	private EditText txtPsw2;
	private Button btnSubmit;
	private Button btnBack;
	private AccountService accountService;
	/**
	 * Read once in prepareView and stays null if the launching intent has no extras.
	 */
	private String account;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reset_psw);
		prepareView();
	}

	private void prepareView() {
		txtCode = (EditText) findViewById(R.id.txt_code);
		txtPsw = (EditText) findViewById(R.id.txt_psw);
		txtPsw2 = (EditText) findViewById(R.id.txt_psw2);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Intent data = getIntent();
		if (data != null && data.getExtras() != null) {
			account = data.getExtras().getString("account");
		}
		
	}
	
	private void SubmitData() {
		final String code = txtCode.getText().toString();
		final String psw = txtPsw.getText().toString();
		String psw2 = txtPsw2.getText().toString();
		// Each check returns early, so only the first problem is reported; StringUtils.isEmpty
		// decides what counts as empty.
		if(StringUtils.isEmpty(code)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.verification_hint), false);
			return;
		}
		if(StringUtils.isEmpty(psw)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.passwor_new_hint), false);
			return;
		}
		if(StringUtils.isEmpty(psw2)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.input_ispassword), false);
			return;
		}
		if(!psw.equals(psw2)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.input_nopassword), false);
			return;
		}
		if(accountService == null)
			accountService = new AccountService(getApplicationContext());
		showLoading("提交中...");
		// The loader is shown before the call so a failure or success callback can hide it.
		accountService.resetPsw(code, account, psw, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(AccountResetPswActivity.this, succString, false);
				Intent data = new Intent();
				// These extras use the same keys, "account" and "psw", that the login screen reads
				// for request code 2.
				data.putExtra("account", account);
				data.putExtra("psw", psw);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(AccountResetPswActivity.this, failString, false);
			}
			
		});
	}

	@Override
	void reloadData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_submit:
			SubmitData();
			break;
		}
	}

	@Override
	void backClicked() {
		// Only marks back as allowed and sets RESULT_CANCELED; unlike btnBack, this method does
		// not call finish() itself.
		isBackAllowed = true;
		setResult(RESULT_CANCELED);
	}
}
