/*
 * Second registration step. It collects the shop name, phone, address, website and a map location,
 * then submits them through AccountService.Reg together with the account name, password and
 * invitation code passed in by the first step. Location defaults to the coordinates held in Lat
 * and Lon until ChooseLoactionActivity returns new ones. On success it returns result code 1
 * carrying the server's reply and the credentials, which the earlier screens pass back to the
 * login screen.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennonor.app.entity.RegParam;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class AccountRegNextActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "AccountRegNextActivity";
	private Button btnBack,btnSave;
	private EditText txtShopname,txtTel,txtAddr,txtWebsite;
	private Button btnMap;
	private AccountService account;
	/**
	 * Overwritten in prepareDate from the launching intent; getStringExtra gives null for a
	 * missing key.
	 */
	private String code="";
	private String adminname="";
	private String psw="";

	/**
	 * Default coordinates, sent to the location chooser and used in registration until a chosen
	 * location replaces them.
	 */
	private double Lat=40.128181;
	private double Lon=116.009533;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reg_next);
		prepareView();
		prepareDate();
	}
	
	private void prepareView() {
		btnBack=(Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		txtShopname=(EditText) findViewById(R.id.txt_shopname);
		txtTel=(EditText) findViewById(R.id.txt_tel);
		txtAddr=(EditText) findViewById(R.id.txt_addr);
		txtWebsite=(EditText) findViewById(R.id.txt_website);
		btnMap=(Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
	}
	
	private void prepareDate() {
		Intent intent=getIntent();
		code=intent.getStringExtra("code");
		adminname=intent.getStringExtra("adminname");
		psw=intent.getStringExtra("psw");
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnBack:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btnMap:
				intent=new Intent(AccountRegNextActivity.this, ChooseLoactionActivity.class);
				// The current coordinates are passed in as extras of the same names that
				// onActivityResult reads back.
				intent.putExtra("Lat", Lat);
				intent.putExtra("Lon", Lon);
				startActivityForResult(intent,1);
				break;
			case R.id.btnSave:
				Reg();
				break;
		}
	}
	
	// 注册
    private void Reg(){
    	final String shopname=txtShopname.getText().toString();
    	final String addr=txtAddr.getText().toString();
    	String tel=txtTel.getText().toString();
    	final String website=txtWebsite.getText().toString();
    	
    	// Only the shop name and phone are required; address and website may be empty.
    	if(shopname.length()==0){
    		Toast.makeText(AccountRegNextActivity.this, getResources().getString(R.string.input_bizname), Toast.LENGTH_SHORT).show();
    	}
    	else if(tel.length()==0){
    		Toast.makeText(AccountRegNextActivity.this, getResources().getString(R.string.input_call), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		
    		// Trimming happens after the emptiness check, so the required-field test runs on the
    		// raw text.
    		tel = StringUtils.trimPhone(tel);
    		
    		RegParam p=new RegParam();
    		p.setShopName(shopname);
    		p.setTel(tel);
    		p.setAddr(addr);
    		p.setWebsite(website);
    		// Fields this form does not collect are sent as empty strings rather than left unset.
    		p.setBizNo("");
    		p.setContactPerson("");
    		p.setMobile("");
    		p.setEmail("");
    		p.setIdentityNo("");
    		p.setAdminName(adminname);
    		p.setPsw(psw);
    		p.setIndustryID("5");// 行业
    		p.setInvite_code(code);
    		// String concatenation turns the doubles into decimal text; the default latitude
    		// becomes "40.128181".
    		p.setLat(Lat+"");
    		p.setLon(Lon+"");
    		p.setCityName(getResources().getString(R.string.beiji));
    		
    		showLoading("提交中...");
    		if(account==null)
    			account= new AccountService(getApplicationContext());
    		account.Reg(p, new PostRecordResponseListener(){
    			public void onFinish(String succString) {
    				
    				hideLoading();
    				MobclickAgent.onEvent(getApplicationContext(), "reg_submit");
    				Intent intent=new Intent();
    				// The server's success text is returned under the key "bid".
    				intent.putExtra("bid", succString);
    				intent.putExtra("admin", adminname);
    				intent.putExtra("psw", psw);
    				// Result code 1, not RESULT_OK, is what AccountRegBeginActivity checks before
    				// forwarding.
    				setResult(1, intent);
    				finish();
    			}
    			public void onFailed(String failString) {
    				hideLoading();
    				Toast.makeText(AccountRegNextActivity.this, failString, Toast.LENGTH_LONG).show();
    			}
    		});
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a RESULT_OK with extras updates the location. If a key is absent, Bundle.getDouble
    	// returns 0.0.
    	if (resultCode == RESULT_OK && data!=null && data.getExtras()!=null) {
    		Lat=data.getExtras().getDouble("Lat");
    		Lon=data.getExtras().getDouble("Lon");
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While submitting, back hides the loader and cancels the request. Otherwise it marks back
		// as allowed and sets RESULT_CANCELED; this method does not call finish() itself.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(account!=null){
				account.cancel();
			}
		} else {
			isBackAllowed = true;
			setResult(RESULT_CANCELED);
		}
	}
	
}
