/*
 * Starts password recovery: the user enters an account name, the service looks up agent info, and
 * the flow branches. A type code of "2" with an agent that has an ID opens the approved-account
 * contact screen; any other outcome opens the email-reset screen with the typed account. Both
 * child screens are started for result, and any OK or cancel result that comes back is forwarded
 * before this page finishes.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.entity.AgentInfoResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.mycardtoon.R;

public class AccountForgetPswActivity extends BaseActivity implements View.OnClickListener {
	private EditText txtAccount;
	private Button btnNext;
	private Button btnBack;
	private final static String TAG = "AccountForgetPswActivity";
	private AccountService accountService;

	/**
	 * Request codes for the two branches; onActivityResult handles both the same way and ignores
	 * requestCode.
	 */
	public final static int PWDRESULTCOMMON = 1;

	public final static int PWDRESULTAPPROVE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_psw);
		prepareView();
	}

	private void prepareView() {

		txtAccount = (EditText) findViewById(R.id.txt_adminname);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

	}

	/**
	 * Empty input only shows a toast and sends no request; the service is created on first use.
	 */
	private void pswNext() {
		String account = txtAccount.getText().toString();
		if (StringUtils.isEmpty(account)) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.input_beginname), false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(
						getApplicationContext());
			}
			accountService.agentInfo(account,
					new GetTwoRecordListener<AgentInfoResp>() {

				@Override
				public void onFinish(AgentInfoResp data, String id) {
					// The second callback value is a type code, compared after trimming and
					// ignoring case.
					if ("2".equalsIgnoreCase(id.trim())) {
						if (data != null && data.getId() != null) {
							// agent
							Intent intent = new Intent(
									AccountForgetPswActivity.this,
									AccountForgetPswNextApproveActivity.class);
							intent.putExtra("agent", data);
							startActivityForResult(intent,
									AccountForgetPswActivity.PWDRESULTAPPROVE);
						} else {
							// A "2" code without an agent ID falls back to the same common screen
							// as every other code.
							Intent intent = new Intent(
									AccountForgetPswActivity.this,
									AccountForgetPswNextCommonActivity.class);
							// 把AccountForgetPswActivity里面的值传到AccountForgetPswNextCommonActivity用于点击下一步
							intent.putExtra("adminname", txtAccount.getText()
									.toString());
							startActivityForResult(intent,
									AccountForgetPswActivity.PWDRESULTCOMMON);
						}
					} else {
						Intent intent = new Intent(
								AccountForgetPswActivity.this,
								AccountForgetPswNextCommonActivity.class);
						// 把AccountForgetPswActivity里面的值传到AccountForgetPswNextCommonActivity用于点击下一步
						intent.putExtra("adminname", txtAccount.getText()
								.toString());
						startActivityForResult(intent,
								AccountForgetPswActivity.PWDRESULTCOMMON);
					}
				}

				@Override
				public void onFailed(String Message) {
					ToastHelper.showMsg(getApplicationContext(), Message, false);
				}
			});

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			pswNext();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either result is passed back and this page closes, so the whole recovery flow unwinds
		// together.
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

	/**
	 * While loading, back only dismisses the spinner; otherwise it sets the inherited
	 * isBackAllowed flag and a cancel result of 0.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			Log.e("AccountForgetPswActivity", "hideLoading");
			this.hideLoading();
		} else {
			isBackAllowed = true;
			setResult(0);

		}
	}
}
