/*
 * Changes the account password from three fields: the old password, the new one and the new one
 * repeated. submitData checks them in order (old not blank, new not blank, repeat not blank, new
 * equals repeat), and the first check that fails shows a message and stops. When all checks pass,
 * AccountService sends the old and new passwords. On success the screen logs an analytics event,
 * shows the server's message and goes back; on failure it only shows the message.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: MoreChangePswActivity
 * @Description: 更改密码
 */
public class MoreChangePswActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MoreChangePswActivity";
	private Button btnBack, btnSubmit;
	private EditText txtOldPsw, txtNewPsw, txtNewPsw2;
	private AccountService accountService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_change_psw);
		prepareView();

	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		txtOldPsw = (EditText) findViewById(R.id.txt_oldpsw);
		txtNewPsw = (EditText) findViewById(R.id.txt_newpsw);
		txtNewPsw2 = (EditText) findViewById(R.id.txt_newpsw2);

	}

	private void submitData() {
		String oldPsw = txtOldPsw.getText().toString();
		String newPsw = txtNewPsw.getText().toString();
		String newPsw2 = txtNewPsw2.getText().toString();
		// Blank means empty after trimming, but the untrimmed text is what gets sent.
		if(oldPsw.trim().length()==0){
			ToastHelper.showMsg(
					MoreChangePswActivity.this,
					getResources().getString(R.string.input_oldpasswor), false);
			return;
		}
		if(newPsw.trim().length()==0){
			ToastHelper.showMsg(
					MoreChangePswActivity.this,
					getResources().getString(R.string.passwor_new_hint), false);
			return;
		}
		if(newPsw2.trim().length()==0){
			ToastHelper.showMsg(
					MoreChangePswActivity.this,
					getResources().getString(R.string.newpasswor_again_hint), false);
			return;
		}
		// The comparison is exact and case-sensitive, so the two entries must match character for
		// character.
		if (!newPsw.equals(newPsw2)) {
			ToastHelper.showMsg(
					MoreChangePswActivity.this,
					getResources().getString(R.string.input_nopassword), false);
			return;
		}

		if (accountService == null) {
			// The service is created on the first submit and reused, so backClicked can cancel a
			// pending request.
			accountService = new AccountService(getApplicationContext());
		}
		accountService.changePsw(oldPsw, newPsw,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						MobclickAgent.onEvent(
								getApplicationContext(),
								"more_modifyPwd_submit");
						ToastHelper.showMsg(
								MoreChangePswActivity.this,
								succString,false);
						// Going back only after success keeps the fields filled when the request
						// fails, so the user can retry.
						onBackPressed();

					}

					@Override
					public void onFailed(String failString) {
						ToastHelper.showMsg(
								MoreChangePswActivity.this,
								failString, false);

					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:

			onBackPressed();
			break;

		case R.id.btn_submit:
			submitData();
			break;
		}

	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While a loading view is showing, back hides it and cancels the pending request instead
		// of closing the screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (accountService != null) {
				accountService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

}
