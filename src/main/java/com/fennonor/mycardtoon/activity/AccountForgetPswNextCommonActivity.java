/*
 * Second step for ordinary accounts: takes the account name from the "adminname" extra, asks for
 * an email and submits both to forgetPsw. On success it toasts the server's message and opens
 * AccountResetPswActivity with the account, reusing AccountForgetPswActivity's common request
 * code. OK or cancel results from that screen are passed back up and this page finishes, so the
 * whole chain closes together.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;

//找回密码下一步(普通账户)页面
public class AccountForgetPswNextCommonActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText txtEmail;
	private Button btnSubmit;
	private Button btnBack;

	private AccountService accountService;

	/**
	 * Set once from the intent; it is null when the extra is missing.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_next_common_psw);
		initDate();
		prepareView();
	}

	private void initDate() {
		account = this.getIntent().getStringExtra("adminname");
	}

	private void prepareView() {

		txtEmail = (EditText) findViewById(R.id.txt_email);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	private void SubmitData() {
		// 邮箱
		String email = txtEmail.getText().toString();
		// The account is checked before the email, so each press reports at most one missing
		// field.
		if (StringUtils.isEmpty(account)) {
			ToastHelper.showMsg(this, getResources()
					.getString(R.string.input_beginname), false);
		} else if (StringUtils.isEmpty(email)) {
			ToastHelper.showMsg(this, getResources()
					.getString(R.string.input_email), false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(
						getApplicationContext());
			}
			// The spinner is shown before the call and hidden in both callbacks.
			this.showLoading(getResources()
					.getString(R.string.issubmitted));
			accountService.forgetPsw(account, email,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							AccountForgetPswNextCommonActivity.this
									.hideLoading();
							// 提交成功,并跳转页面
							ToastHelper
									.showMsg(
											AccountForgetPswNextCommonActivity.this,
											succString, false);

							Intent intent = new Intent(
									AccountForgetPswNextCommonActivity.this,
									AccountResetPswActivity.class);
							// 传值
							intent.putExtra("account", account);
							// Started for result so that the reset outcome can flow back through
							// onActivityResult.
							startActivityForResult(
									intent,
									AccountForgetPswActivity.PWDRESULTCOMMON);

						}

						@Override
						public void onFailed(String failString) {
							AccountForgetPswNextCommonActivity.this
									.hideLoading();
							ToastHelper
									.showMsg(
											AccountForgetPswNextCommonActivity.this,
											failString, false);
						}
					});
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// 上传密码修改数据
			SubmitData();

			break;
		case R.id.btn_back:
			// Result 0 is RESULT_CANCELED, which makes the previous page finish as well.
			this.setResult(0);
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is forwarded with its data so it reaches the first recovery page, which
		// forwards it again; RESULT_CANCELED is forwarded without data.
		if (resultCode == RESULT_OK) {
			Log.e("Forget", "back to forget" + resultCode);
			setResult(resultCode, data);
			finish();
		} else if (resultCode == RESULT_CANCELED) {
			setResult(resultCode);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		this.setResult(0);
		finish();

	}
}
