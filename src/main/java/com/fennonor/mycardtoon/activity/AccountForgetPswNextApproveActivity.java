/*
 * Shows the contact details of an approved agent account, read from the serialized "agent" extra,
 * and dials its mobile number when that field is tapped. Back, by button or through backClicked,
 * returns result 0, which is RESULT_CANCELED, so AccountForgetPswActivity finishes as well.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.AgentInfoResp;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.mycardtoon.R;

//找回密码下一步(审核过的账号)页面
public class AccountForgetPswNextApproveActivity extends BaseActivity implements View.OnClickListener {
	private TextView bizname;
	private TextView mobile;
	private TextView address;
	private TextView email;
	private Button btnBack;
	private AgentInfoResp agentInfoResp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_next_approve_psw);
		// The extra is read first and the views bound second, because prapareDate needs both.
		initDate();
		prepareView();
		prapareDate();
	}

	private void initDate() {
		agentInfoResp = (AgentInfoResp) this.getIntent().getSerializableExtra(
				"agent");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		bizname = (TextView) findViewById(R.id.bizname);
		mobile = (TextView) findViewById(R.id.mobile);
		mobile.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		address = (TextView) findViewById(R.id.address);
	}

	private void prapareDate() {
		// Without an agent the fields keep their layout text and tapping the mobile number does
		// nothing.
		if (agentInfoResp != null) {
			email.setText(agentInfoResp.getEmail());
			mobile.setText(agentInfoResp.getMobile());
			address.setText(agentInfoResp.getAddress());
			// The business-name field shows the login name.
			bizname.setText(agentInfoResp.getLoginname());
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			this.setResult(0);
			finish();
			break;
		case R.id.mobile:
			// 打电话
			callMember();
			break;
		}

	}

	private void callMember() {
		if (agentInfoResp != null) {
			String mobile = agentInfoResp.getMobile();
			// An empty number shows a toast instead of dialing.
			if (StringUtils.isEmpty(mobile)) {
				ToastHelper.showMsg(this,getResources().getString(R.string.nocall), false);
			} else {
				PhoneCallHelper.makePhoneCall(mobile, this);
			}
		}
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
