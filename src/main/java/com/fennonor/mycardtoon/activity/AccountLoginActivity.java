/*
 * Signs a user in with an account name and password, and links to registration and password
 * recovery. The fields are filled from saved credentials at start, from the results of the
 * registration (request code 1) and recovery (request code 2) screens, or by typing. login()
 * checks both fields are non-empty and calls AccountService.Login. On success it stores the
 * credentials, broadcasts a login-completed action through LocalBroadcastManager, returns
 * RESULT_OK and finishes. A shared-preference flag, ISLOGINACTIVITY, is 1 only between onResume
 * and the next onPause, and leaving the screen with back takes two presses.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.entity.RememberEntity;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordCodeListener;
import com.umeng.analytics.MobclickAgent;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "AccountLoginActivity";
	/**
	 * Created on the first login attempt and kept, so onBackPressed can cancel the request that is
	 * still running.
	 */
	private AccountService account;
	private EditText txtAdmin,txtPsw;
	private Button btnRemember,btnReg,btnLogin;
	private TextView txtForget;
	private LocalBroadcastManager mLocalBroadcastManager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login);
		// Views are wired before prepareData runs, because prepareData writes into txtAdmin and
		// txtPsw.
		prepareView();
		prepareData();
	}

	private void prepareView() {
		
		txtAdmin=(EditText) findViewById(R.id.txt_adminname);
		txtPsw=(EditText) findViewById(R.id.txt_psw);
		btnRemember=(Button) findViewById(R.id.btnRemember);
		btnReg=(Button) findViewById(R.id.btnReg);
		btnLogin=(Button) findViewById(R.id.btnLogin);
		btnRemember.setOnClickListener(this);
		// The button starts selected here; after that, its selected state is flipped by
		// rememberMe() and copied into the remember-me preference.
		btnRemember.setSelected(true);
		btnReg.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		txtForget = (TextView) findViewById(R.id.txt_forget_psw);
		txtForget.setOnClickListener(this);
		txtForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	}

	/**
	 * Shows the no-network dialog through DialogHelper first. Then, only when the remember-me
	 * preference is on, it copies the saved account and password into the fields; a null saved
	 * entity leaves both fields empty.
	 */
	private void prepareData() {
		// 弹出没网络提示
		DialogHelper.showNoNetWorkDialog(AccountLoginActivity.this);
		
		// 记住密码
		if(SharePreferenceHelper.getRememberMe(getApplicationContext())){
			RememberEntity mEntity=SharePreferenceHelper.GetRememberEntity(getApplicationContext());
			if(mEntity!=null){
				txtAdmin.setText(mEntity.getAdmin());
				txtPsw.setText(mEntity.getPsw());
			}
		}
	}
	
	// 发送登录成功的广播
	private void sendNotification(){
		// The manager is fetched on first use only; the broadcast reaches receivers registered
		// with this same local manager, not other apps.
		if(mLocalBroadcastManager==null)
			mLocalBroadcastManager=LocalBroadcastManager.getInstance(this);
		Intent mIntent=new Intent();
		// Receivers listen for this exact action string, so a change here must be matched in their
		// intent filters.
		mIntent.setAction("com.fennonor.mycardtoon.notice.ACTION_LOGIN_COMPLETED");
		mLocalBroadcastManager.sendBroadcast(mIntent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReg:
				goToReg();
				break;
			case R.id.btnRemember:
				rememberMe();
				break;
			case R.id.btnLogin:
				login();
				break;
			case R.id.txt_forget_psw:
				MobclickAgent.onEvent(getApplicationContext(), "login_forgetPwd");
				Intent intent =new Intent(AccountLoginActivity.this, AccountForgetPswActivity.class);
				// Request code 2 is what onActivityResult uses to read the recovered account and
				// password.
				startActivityForResult(intent, 2);
				break;
		}
	}
	
	private void goToReg() {
		MobclickAgent.onEvent(getApplicationContext(), "reg_reg");
		Intent intent=new Intent();
		intent.setClass(AccountLoginActivity.this, AccountRegBeginActivity.class);
		// Request code 1 routes the registration result back into the login fields.
		startActivityForResult(intent, 1);
	}
	
	private void rememberMe() {
		// Flips the selection first, then stores the new state. Turning it off also saves a null
		// entity, so the next start fills nothing even if a login succeeded earlier.
		btnRemember.setSelected(!btnRemember.isSelected());
		SharePreferenceHelper.updateRememberMe(btnRemember.isSelected(),getApplicationContext());
		if(!btnRemember.isSelected())
			SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), null);
	}
	
    private void login(){
    	final String admin=txtAdmin.getText().toString();
    	final String psw=txtPsw.getText().toString();

    	// The account is checked before the password, so only the first missing field is reported.
    	// Nothing is trimmed, so a field holding only spaces passes.
    	if(admin.length()==0){
    		Toast.makeText(AccountLoginActivity.this, getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
    	}  
    	else if(psw.length()==0){
    		Toast.makeText(AccountLoginActivity.this, getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
    	}
    	else{
    		showLoading(getResources().getString(R.string.log_in));
    		if(account==null)
    			account= new AccountService(getApplicationContext());
    		account.Login(admin, psw, new PostRecordCodeListener(){
    			public void onFinish(String succString) {
    				
    				hideLoading();
    				MobclickAgent.onEvent(getApplicationContext(), "login_login");
    				RememberEntity mEntity=new RememberEntity();
    				mEntity.setAdmin(admin);
    				mEntity.setPsw(psw);
    				// The offline account is written on every successful login; the remembered
    				// entity is written only while the remember-me preference is on.
    				SharePreferenceHelper.saveOfflineAccount(getApplicationContext(), mEntity);
    				
    				if(SharePreferenceHelper.getRememberMe(getApplicationContext())){
    					SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), mEntity);
    				}
    				
    				Toast.makeText(AccountLoginActivity.this, succString, Toast.LENGTH_SHORT).show();
    				sendNotification();
    				// The result is set before finish() so the caller receives RESULT_OK.
    				setResult(RESULT_OK);
    				finish();
    				Log.e(TAG, "RESULT_OK + finish");
    			}
    			// On failure the fields are left as typed so the user can retry.
    			public void onFailed(String failString, String errorCode) {
    				
    				hideLoading();
    				Toast.makeText(AccountLoginActivity.this, failString, Toast.LENGTH_SHORT).show();
    			}
    		});
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// For request 1 the extras are read whenever data is non-null, whatever the result code.
    	// AccountRegBeginActivity forwards result code 1 with the admin and psw extras from
    	// AccountRegNextActivity.
    	if(requestCode==1){
    		if(data!=null){
    			Log.i("ender", "back to login");
    			data.getExtras().getString("bid");
    			String admin=data.getExtras().getString("admin");
    			String psw=data.getExtras().getString("psw");
    			txtAdmin.setText(admin);
    			txtPsw.setText(psw);
    		}
    	} else if (requestCode==2) {
    		// Request 2 needs RESULT_OK and extras, and a missing key leaves that field unchanged.
    		// The keys match those AccountResetPswActivity returns.
    		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
    			String account = data.getExtras().getString("account");
    			String psw = data.getExtras().getString("psw");
    			if (account != null) {
    				txtAdmin.setText(account);
    			}
    			if (psw != null) {
    				txtPsw.setText(psw);
    			}
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	void reloadData() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 0);
	}
	
	@Override
	public void onPause() {
		SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 0);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A value of 1 found on resume finishes this screen; otherwise it claims the flag. onPause
		// and onDestroy set it back to 0.
		int isloginactivity=SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY");
		if(isloginactivity == 1)
			finish();
		else
			SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 1);
		// Cleared on each resume so a back press made before leaving does not count as the first
		// of two.
		doubleBackToExitPressedOnce = false;
	}
	
	private boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed");
		// While a request is loading, back only hides the loader and cancels the request.
		// Otherwise the first press arms the flag and shows a hint, and the second sets
		// isBackAllowed, returns RESULT_CANCELED and lets the superclass handle back.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(account!=null){
				account.cancel();
			}
		} else if(doubleBackToExitPressedOnce){
			isBackAllowed = true;
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.exit_press_back_twice_message, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	void backClicked() {
		Log.e(TAG, "backClicked");
	}
}
