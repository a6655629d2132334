/*
 * Drives a four-digit privacy PIN screen with its own keypad. The isPayPswOpen intent extra picks
 * one of three modes: "0" sets a new PIN that is entered twice, "1" removes the PIN through the
 * settings service, and "2" checks the PIN against an MD5 hash cached in shared preferences. Key
 * presses go from onClick to settingPswData, which fills the shared psw array one slot at a time
 * and mirrors it into the four boxes through setTextData. When the fourth digit lands, the mode
 * decides whether to compare, submit or verify the PIN, and then the slots are cleared for the
 * next attempt.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.SettingPaymentService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.R;

import java.security.MessageDigest;

public class SettingPrivacyPsdActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = "SettingPrivacyPsdActivity";

	private Button btn_cancel;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button0;
	private Button buttonX;
	private Button button;
	/**
	 * Holds the four entered digits in order. A slot holding null or an empty string counts as
	 * unfilled, and the first unfilled slot receives the next key press.
	 */
	private String[] psw = new String[4];
	private Button btn_cancel_paycode;
	private Button btn_pwd_error;
	private EditText et_number1;
	private EditText et_number2;
	private EditText et_number3;
	private EditText et_number4;
	private TextView tv_title;
	/**
	 * True while mode "0" waits for the confirming second entry, with the first entry held in
	 * firstCode.
	 */
	private boolean isSecond;
	private String firstCode;
	private String secondCode;
	private RelativeLayout layout;
	private SettingPaymentService settingService;
	/**
	 * Mode string from the intent: "0", "1" or "2". Any other value leaves the title unset, and
	 * the fourth digit then does nothing beyond clearing the slots.
	 */
	private String isPayPswOpen;// 是否开启隐私保护

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_psd_activity);
		prepareData();
		prepareView();
	}

	private void prepareData() {
		isPayPswOpen = getIntent().getStringExtra("isPayPswOpen");
	}

	private void prepareView() {
		btn_cancel = (Button) findViewById(R.id.btnBack);
		btn_cancel.setOnClickListener(this);

		layout = (RelativeLayout) findViewById(R.id.layout_center);
		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		et_number1 = (EditText) layout.findViewById(R.id.et_number1);
		et_number2 = (EditText) layout.findViewById(R.id.et_number2);
		et_number3 = (EditText) layout.findViewById(R.id.et_number3);
		et_number4 = (EditText) layout.findViewById(R.id.et_number4);

		btn_cancel_paycode = (Button) findViewById(R.id.btn_cancel_paycode);
		btn_cancel_paycode.setOnClickListener(this);
		btn_pwd_error = (Button) findViewById(R.id.btn_pwd_error);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (Button) findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button7 = (Button) findViewById(R.id.button7);
		button7.setOnClickListener(this);
		button8 = (Button) findViewById(R.id.button8);
		button8.setOnClickListener(this);
		button9 = (Button) findViewById(R.id.button9);
		button9.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		button0 = (Button) findViewById(R.id.button0);
		button0.setOnClickListener(this);
		buttonX = (Button) findViewById(R.id.buttonX);
		buttonX.setOnClickListener(this);

		// Maps the mode to its first prompt: "0" shows title 1, "1" shows title 0, and "2" shows
		// title 3.
		if ("0".equals(isPayPswOpen)) {
			settingTitle(1);
		} else if ("1".equals(isPayPswOpen)) {
			settingTitle(0);
		} else if ("2".equals(isPayPswOpen)) {
			settingTitle(3);
		}
	}

	private void setTextData() {
		et_number1.setText(psw[0]);
		et_number2.setText(psw[1]);
		et_number3.setText(psw[2]);
		et_number4.setText(psw[3]);
	}

	private void settingPswData(String data) {
		// Scans left to right for the first empty slot, stores the digit there and stops at the
		// break, so each press fills one slot. A press when all four slots are filled changes
		// nothing.
		for (int i = 0; i < psw.length; i++) {
			if (psw[i] == null || psw[i] == "") {
				psw[i] = data;
				setTextData();
				// Filling index 3 completes the PIN. For example, presses 5, 0, 1, 9 make
				// getNewCode2 return "5019".
				if (i == psw.length - 1) {
					String temp = getNewCode2();
					if ("0".equals(isPayPswOpen)) {
						if (isSecond) {
							secondCode = temp;
							// If the two entries differ, both are wiped and the flow restarts at
							// the first prompt.
							if (firstCode.equals(secondCode)) {
								settingPsw();
							} else {
								firstCode = "";
								secondCode = "";
								settingTitle(1);
								isSecond = false;
								ToastHelper.showMsg(
										this,
										getResources().getString(
												R.string.reset_psw_psw_wrong_remind),
										true);
							}
						} else {
							firstCode = temp;
							isSecond = true;
							settingTitle(2);
						}
					} else if ("1".equals(isPayPswOpen)) {
						cancelPsw();
					} else if("2".equals(isPayPswOpen)){
						ValidPwd();
					}
					// Runs right after the mode action starts, so the boxes are already empty
					// while a service request is still pending.
					clearPswData(true);
					setTextData();
				}
				break;
			}
		}
	}

	private void clearPswData(boolean flag) {
		if (flag) {
			for (int i = psw.length - 1; i >= 0; i--) {
				if (psw[i] == null || psw[i] == "") {
					continue;
				}
				psw[i] = "";
			}
			setTextData();
		} else {
			// Delete the last entered digit; if every slot is empty, trigger a back press
			for (int i = psw.length - 1; i >= 0; i--) {
				// An empty slot at index 0 means every slot was empty, because the scan runs from
				// the end and breaks at the first filled slot.
				if (psw[i] == null || psw[i] == "") {
					if (i == 0) {
						onBackPressed();
					}
					continue;
				}
				psw[i] = "";
				setTextData();
				break;
			}
		}
	}

	/**
	 * Sets the prompt text. Only case 4, used after a failed remove or verify, shows the error
	 * button.
	 */
	private void settingTitle(int n) {
		switch (n) {
		case 0:
			tv_title.setText(getResources().getString(
					R.string.setting_psd_title));
			btn_pwd_error.setVisibility(View.GONE);
			break;
		case 1:
			tv_title.setText(getResources().getString(
					R.string.reset_psw_txt_psw_hint));
			btn_pwd_error.setVisibility(View.GONE);
			break;
		case 2:
			tv_title.setText(getResources().getString(
					R.string.reset_psw_txt_psw2_hint));
			btn_pwd_error.setVisibility(View.GONE);
			break;
		case 3:
			tv_title.setText(getResources().getString(
					R.string.input_valid_pwd));
			btn_pwd_error.setVisibility(View.GONE);
			break;
		case 4:
			tv_title.setText(getResources().getString(
					R.string.if_privacypwd_forget));
			btn_pwd_error.setVisibility(View.VISIBLE);
			btn_pwd_error.setText(getResources().getString(
					R.string.privacypwd_error));
			break;
		}
	}

	private String getNewCode2() {
		// Joins the slots in order. It is called only after all four slots are filled.
		return psw[0] + psw[1] + psw[2] + psw[3];
	}

	private void settingPsw() {
		// The service is created on first use and reused by later submissions.
		if (null == settingService) {
			settingService = new SettingPaymentService(this);
		}
		showLoading(getResources().getString(R.string.issubmitted));
		// Sends the confirmed entry. On failure the flow returns to the first prompt. On success
		// the BIZ_PRIVACY flag becomes 1, result code 0 is set and the screen closes.
		settingService.settingPwd(secondCode,
				new GetOneRecordListener<String>() {

					@Override
					public void onFailed(String Message) {
						hideLoading();
						firstCode = "";
						secondCode = "";
						settingTitle(1);
						isSecond = false;
						ToastHelper.showMsg(getApplicationContext(), Message,
								true);
					}

					@Override
					public void onFinish(String data) {
						hideLoading();
						Intent intent = new Intent();
						SharePreferenceHelper.setIntValue(
								getApplicationContext(),
								"BIZ_PRIVACY", 1);
						setResult(0, intent);
						ToastHelper.showMsg(getApplicationContext(), data,
								true);
						finish();
					}
				});
	}

	private void cancelPsw() {
		if (null == settingService) {
			settingService = new SettingPaymentService(this);
		}
		showLoading(getResources().getString(R.string.issubmitted));
		// Sends the just-entered PIN for removal. A failure switches the prompt to the
		// forgotten-PIN message.
		settingService.delPwd(getNewCode2(),
				new GetOneRecordListener<String>() {

					@Override
					public void onFailed(String Message) {
						hideLoading();
						firstCode = "";
						secondCode = "";
						settingTitle(4);
						isSecond = false;
						ToastHelper.showMsg(getApplicationContext(), Message,
								true);
					}

					@Override
					public void onFinish(String data) {
						hideLoading();
						Intent intent = new Intent();
						// On success, all five cached privacy flags are set to "0" and saved, and
						// mode "0" is handed back to the caller in the result intent.
						isPayPswOpen = "0";
						PrivacyResp privacyResp = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
						privacyResp.setIsopenpsw("0");
						privacyResp.setIsshowphone("0");
						privacyResp.setIsallowemailchange("0");
						privacyResp.setIsforceuselocalsms("0");
						privacyResp.setIsallownegativebalance("0");
						SharePreferenceHelper.savePrivacyResp(getApplicationContext(), privacyResp);
						intent.putExtra("isPayPswOpen", isPayPswOpen);
						setResult(0, intent);
						ToastHelper.showMsg(getApplicationContext(), data,
								true);
						finish();
					}
				});
	}

	/**
	 * Convert plain text into MD5
	 */
	public static String parseToMD5(String str) {
		MessageDigest md5 = null;

		try {
			// If the MD5 algorithm is unavailable, the method returns an empty string instead of
			// throwing.
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();

			return "";
		}

		// Each char is cast to a byte, which keeps its low eight bits. For the ASCII digits used
		// here, that equals their single-byte encoding.
		char[] charArray = str.toCharArray();

		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}

		byte[] MD5Bytes = md5.digest(byteArray);

		StringBuffer retBuffer = new StringBuffer();

		for (int i = 0; i < MD5Bytes.length; i++) {
			// Masking gives a value from 0 to 255. Values under 16 get a leading zero, so byte
			// 0x0a becomes "0a" and the 16-byte digest always yields 32 hex characters.
			int value = MD5Bytes[i] & 0xff;

			if (value < 16) {
				retBuffer.append("0");
			}

			retBuffer.append(Integer.toHexString(value));
		}

		return retBuffer.toString();
	}

	/**
	 * 验证密码
	 */
	private void ValidPwd() {
		PrivacyResp privacyResp = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
		showLoading(getResources().getString(R.string.issubmitted));
		// Compares the hash of the entered PIN with the cached hash while ignoring case, so stored
		// hex in either upper or lower case matches.
		if(parseToMD5(getNewCode2()).equalsIgnoreCase(privacyResp.getPsw())){
			ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.verify_password_success), true);			
			hideLoading();
			finish();
		}
		else {
			hideLoading();
			firstCode = "";
			secondCode = "";
			// A wrong PIN switches to the forgotten-PIN prompt and shows the error button, while
			// the slots are cleared by the caller.
			settingTitle(4);
			isSecond = false;
			ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.verify_password_failure), true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btn_cancel_paycode:
			// btn_cancel_paycode wipes all digits, while buttonX below removes only the last one.
			clearPswData(true);
			break;
		case R.id.button1:
			settingPswData("1");
			break;
		case R.id.button2:
			settingPswData("2");
			break;
		case R.id.button3:
			settingPswData("3");
			break;
		case R.id.button4:
			settingPswData("4");
			break;
		case R.id.button5:
			settingPswData("5");
			break;
		case R.id.button6:
			settingPswData("6");
			break;
		case R.id.button7:
			settingPswData("7");
			break;
		case R.id.button8:
			settingPswData("8");
			break;
		case R.id.button9:
			settingPswData("9");
			break;
		case R.id.button0:
			settingPswData("0");
			break;
		case R.id.buttonX:
			clearPswData(false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result for request code 1 closes this screen as well.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// In verify mode, leaving the screen reports RESULT_OK to the caller.
		if (isPayPswOpen.equalsIgnoreCase("2")) {
			setResult(RESULT_OK);
		}
		// A back press while the loading indicator shows only dismisses it. Otherwise it sets the
		// inherited isBackAllowed flag.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "showSoftInput");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "hideSoftInputFromWindow");
		super.onPause();
	}

}
