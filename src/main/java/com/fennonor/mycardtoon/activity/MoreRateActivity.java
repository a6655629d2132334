/*
 * Edits a rate in one of two modes, points or cash return, chosen by two radio buttons that share
 * one text field. The RateDetailsResp saved in SharePreferenceHelper sets the starting mode and
 * value, and checking a button refills the field from that object's point rate or rate. Saving
 * sends the field text, or "0" when it is empty, to RateService through updatePointRate or
 * updateRate depending on the checked mode. A successful reply with data replaces rateDetailsResp
 * and the shown value. While cash return is checked, a text watcher undoes any edit that takes the
 * value above 100.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennonor.mycardtoon.R;
import com.fennonor.app.entity.RateDetailsResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.RateService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

public class MoreRateActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "MoreRateActivity";
	private Button btnBack ,btn_save;
	private RadioGroup rg_rate;
	private RadioButton rbtn_point,rbtn_return_cash;
	private EditText txt_rate;
	private TextView txt_rate_remind , txt_point_rate_remind ;
	
	private RateService rateService;
	
	/**
	 * Last known rate settings, read from preferences at start and replaced by each successful
	 * save. The radio listeners read it and do nothing while it is null.
	 */
	private RateDetailsResp rateDetailsResp;
	
	/**
	 * Field text captured before each edit, used to undo an edit that pushes the cash-return value
	 * above 100.
	 */
	private String historyRate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_rate_activity);
		prepareView();
		prapareDate();
	}

	private void prepareView() {
		txt_rate_remind = (TextView) findViewById(R.id.txt_rate_remind);
		txt_rate_remind.setVisibility(View.GONE);
		txt_point_rate_remind = (TextView) findViewById(R.id.txt_point_rate_remind);
		txt_point_rate_remind.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		rg_rate = (RadioGroup) findViewById(R.id.rg_rate);
		
		// Checking this button puts the point rate in the field and shows the point reminder
		// instead of the cash one.
		rbtn_point = (RadioButton) rg_rate.findViewById(R.id.rbtn_point);
		rbtn_point.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (rateDetailsResp != null) {
						txt_rate.setText(rateDetailsResp.getPoint_rate() + "");
						txt_rate_remind.setVisibility(View.GONE);
						txt_point_rate_remind.setVisibility(View.VISIBLE);
						Log.e(TAG , "rg_rate getPoint_rate = "+rateDetailsResp.getPoint_rate());
					}
				}
			}
		});
		
		rbtn_return_cash = (RadioButton) rg_rate.findViewById(R.id.rbtn_return_cash);
		rbtn_return_cash.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (rateDetailsResp != null) {
						txt_rate.setText(rateDetailsResp.getRate() + "");
						txt_rate_remind.setVisibility(View.VISIBLE);
						txt_point_rate_remind.setVisibility(View.GONE);
						Log.e(TAG , "rg_rate getRate = "+rateDetailsResp.getRate());
					}
				}
			}
		});
		
		// Assigned after the radio listeners are attached but before prapareDate checks a button,
		// so those listeners find the field set.
		txt_rate = (EditText) findViewById(R.id.txt_rate);
		txt_rate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// 回现比例不能超过100, 超过时恢复原值
				if (rbtn_return_cash.isChecked()) {
					if (s.toString().length() > 0) {
						// parseDouble throws NumberFormatException for text that is not a
						// number, such as "-"; such text is left as typed. Calling setText here
						// fires this watcher again with the restored text.
						try {
							// For example, typing 1 after "99" gives "991", which is over 100, so
							// the field goes back to "99". The value "100" itself is allowed.
							if (Double.parseDouble(s.toString()) > 100) {
								txt_rate.setText(historyRate);
							}
						} catch (NumberFormatException e) {
							Log.e(TAG, "rate not a number: " + s);
						}
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before each change, so historyRate holds the text just before the edit that
				// onTextChanged may undo.
				historyRate = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	/**
	 * An is_rate of "0" means points and "1" means cash return; any other value leaves the buttons
	 * and field as the layout set them. Without saved settings the screen starts in point mode
	 * showing "0".
	 */
	private void prapareDate() {
		rateDetailsResp = SharePreferenceHelper.getRate(getApplicationContext());
		if (rateDetailsResp != null) {
			if (rateDetailsResp.getIs_rate().equalsIgnoreCase("0")) {//点数
				rbtn_point.setChecked(true);
				txt_rate_remind.setVisibility(View.GONE);
				txt_point_rate_remind.setVisibility(View.VISIBLE);
				txt_rate.setText(rateDetailsResp.getPoint_rate() + "");
				Log.e(TAG , "getPoint_rate = "+rateDetailsResp.getPoint_rate());
			}else if (rateDetailsResp.getIs_rate().equalsIgnoreCase("1")) {//回现
				rbtn_return_cash.setChecked(true);
				txt_rate_remind.setVisibility(View.VISIBLE);
				txt_point_rate_remind.setVisibility(View.GONE);
				txt_rate.setText(rateDetailsResp.getRate() + "");
				Log.e(TAG , "getRate = "+rateDetailsResp.getRate());
			}
		}else{
			rbtn_point.setChecked(true);
			txt_rate_remind.setVisibility(View.GONE);
			txt_point_rate_remind.setVisibility(View.VISIBLE);
			txt_rate.setText("0");
		}
	}

	/**
	 * Sends the cash-return rate and keeps the overlay up until a callback hides it. A success
	 * with data refreshes the field from getRate, and the success toast appears even when data is
	 * null.
	 */
	private void updateRate(String Rate) {
		if (rateService == null) {
			rateService = new RateService(getApplicationContext());
		}
		
		showLoading(getResources().getString(R.string.issubmitted));
		rateService.updateRate(Rate, new GetOneRecordListener<RateDetailsResp>() {
			@Override
			public void onFinish(RateDetailsResp data) {
				hideLoading();
				if (data != null) {
					rateDetailsResp = data;
					txt_rate.setText(rateDetailsResp.getRate() +"");
					Log.e(TAG , "getRate = "+rateDetailsResp.getRate());
				}
				ToastHelper.showMsg(MoreRateActivity.this, getResources().getString(R.string.update_success), true);
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(MoreRateActivity.this, failString, true);
			}
		});
	}
	
	/**
	 * Same flow as updateRate, but it goes through updatePointRate and refreshes the field from
	 * getPoint_rate.
	 */
	private void updatePointRate(String Rate) {
		if (rateService == null) {
			rateService = new RateService(getApplicationContext());
		}
		
		showLoading(getResources().getString(R.string.issubmitted));
		rateService.updatePointRate(Rate, new GetOneRecordListener<RateDetailsResp>() {
			@Override
			public void onFinish(RateDetailsResp data) {
				hideLoading();
				if (data != null) {
					rateDetailsResp = data;
					txt_rate.setText(rateDetailsResp.getPoint_rate() +"");
					Log.e(TAG , "getPoint_rate = "+rateDetailsResp.getPoint_rate());
				}
				ToastHelper.showMsg(MoreRateActivity.this, getResources().getString(R.string.update_success), true);
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(MoreRateActivity.this, failString, true);
			}
		});
	}
	
	private void submitData() {
		String rateString = txt_rate.getText().toString();
		// An empty field is sent as "0"; any other text is sent unchanged.
		String Rate = "0";
		if (rateString.length() > 0) {
			Rate = rateString;
		}
		// The checked mode picks the service call. If neither button is checked, nothing is sent.
		if (rbtn_point.isChecked()) {//点数
			updatePointRate(Rate);
		}else if (rbtn_return_cash.isChecked()) {//现金
			updateRate(Rate);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Routes the on-screen back button through onBackPressed, the same path the device key
			// takes.
			onBackPressed();
			break;
			
		case R.id.btn_save:
			submitData();
			break;
		}
	}
	
	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
	
}
