/*
 * First registration step. It collects an invitation code, an account name, a password entered
 * twice and agreement to the policy, then asks the server through AccountService.checkInviteCode
 * whether the code is accepted for that account. Only when the server's success message equals the
 * expected localized string, ignoring case, does it open AccountRegNextActivity with psw,
 * adminname and code. A result code of 1 from that screen is passed straight back to the caller
 * with its data, which is how the login screen receives the new account.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class AccountRegBeginActivity extends BaseActivity implements View.OnClickListener{

	private Button btnBack,btnNext;
	private EditText txtCode,txtAdminname,txtPsw,txtPsw2;
	private CheckBox checkBox;
	private TextView txtPolicy;
	private AccountService account;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reg_begin);
		prepareView();
	}

	private void prepareView() {
		btnBack=(Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txtCode=(EditText) findViewById(R.id.txt_code);
		txtAdminname=(EditText) findViewById(R.id.txt_adminname);
		txtPsw=(EditText) findViewById(R.id.txt_psw);
		txtPsw2=(EditText) findViewById(R.id.txt_psw2);
		checkBox=(CheckBox) findViewById(R.id.checkbox);
		txtPolicy=(TextView) findViewById(R.id.txt_policy);
		txtPolicy.setOnClickListener(this);
		
		btnNext=(Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btnNext:
				// Validation and the server check both happen in checkCodeCheck; the next screen
				// opens only from its callback.
				checkCodeCheck();
				break;
			case R.id.txt_policy:
				Intent intent2 = new Intent(AccountRegBeginActivity.this, MorePolicyActivity.class);
				// The policy page is opened without expecting a result, so this screen's state is
				// untouched when it returns.
				startActivity(intent2);
				break;
		}
	}

	// 校验码验证
    private void checkCodeCheck(){
    	// The service is created before validation, so it exists even when a check below fails.
    	if(account==null)
    		account= new AccountService(getApplicationContext());
    	
    	final String psw=txtPsw.getText().toString();
    	final String psw2=txtPsw2.getText().toString();
    	final String adminname=txtAdminname.getText().toString();
    	final String code=txtCode.getText().toString();
    	boolean isPolicy=checkBox.isChecked();
    	
    	// Checks run in field order and stop at the first failure, each showing its own message.
    	// The passwords must match exactly, with case counted.
    	if(code.length()==0){
    		Toast.makeText(AccountRegBeginActivity.this, getResources().getString(R.string.input_invitation_code), Toast.LENGTH_SHORT).show();
    	}
    	else if(adminname.length()==0){
    		Toast.makeText(AccountRegBeginActivity.this, getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
    	}
    	else if(psw.length()==0){
    		Toast.makeText(AccountRegBeginActivity.this, getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
    	}
    	else if(psw2.length()==0){
    		Toast.makeText(AccountRegBeginActivity.this, getResources().getString(R.string.input_ispassword), Toast.LENGTH_SHORT).show();
    	}
    	else if(!psw.equals(psw2)){
    		Toast.makeText(AccountRegBeginActivity.this, getResources().getString(R.string.input_nopassword), Toast.LENGTH_SHORT).show();
    	}
    	else if(!isPolicy){
    		Toast.makeText(AccountRegBeginActivity.this, getResources().getString(R.string.user_agreement), Toast.LENGTH_SHORT).show();
    	}
    	else{
    		account.checkInviteCode(code, adminname, new PostRecordResponseListener(){
    			public void onFinish(String succString) {
    				
    				// A success callback whose text is any other string does nothing: no message
    				// appears and the flow does not advance.
    				if (succString.equalsIgnoreCase(AccountRegBeginActivity.this.getResources().getString(R.string.account_reg_send_checkcode_success))) {
    					MobclickAgent.onEvent(getApplicationContext(), "reg_next");
    					Intent intent=new Intent(AccountRegBeginActivity.this, AccountRegNextActivity.class);
    					intent.putExtra("psw", psw);
    					intent.putExtra("adminname", adminname);
    					intent.putExtra("code", code);
    					// The request code is 1, but onActivityResult tests only the result code.
    					startActivityForResult(intent, 1);
    				}
    			}
    			public void onFailed(String failString) {
    				ToastHelper.showMsg(getApplicationContext(), failString, false);
    			}
    		});
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// AccountRegNextActivity sets result code 1 on a successful registration. Forwarding its
    	// intent unchanged hands bid, admin and psw to the login screen, and finishing removes
    	// this step.
    	if(resultCode==1){
    		if(data!=null){
    			setResult(1,data);
    			finish();
    		}
    	}
    }

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Back from the title bar cancels the flow the same way as btnBack.
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
