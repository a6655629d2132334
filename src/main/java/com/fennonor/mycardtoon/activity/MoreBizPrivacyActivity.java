/*
 * Shows the merchant privacy settings, with four toggles mirrored from the PrivacyResp stored in
 * shared preferences. If the stored password flag is "1", the screen first launches
 * SettingPrivacyPsdActivity with request code 1. Each toggle tap writes "1" or "0" back into the
 * shared parvacy object. The send button posts the four flags through SettingPaymentService and,
 * on success, saves parvacy, returns RESULT_OK and closes. Results for request code 1 either
 * rebuild the screen from preferences (cancelled) or pass RESULT_OK up and close (confirmed).
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.SettingPaymentService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

public class MoreBizPrivacyActivity extends BaseActivity implements View.OnClickListener{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_bizprivacy_activity);
		// The password screen is launched before the views are wired, but onCreate still carries
		// on, so prepareView fills this screen before any result comes back.
		isSetPwdPrivacy();
    	prepareView();
	}

	/**
	 * Holds the privacy flags read from preferences and stays null when nothing is saved; toggle
	 * clicks change it in place and it is saved only after a successful send.
	 */
	private PrivacyResp parvacy;
	private TextView txt_isprivacy;
	private ToggleButton emailToggleBtn,phone_num_ToggleBtn,phone_num_msg_ToggleBtn,negativeBalance_toggleBtn;
    private RelativeLayout phone_num_psdLayout,email_psd_layout,phone_layout,negativeBalance_layout;
    private SettingPaymentService settingPaymentService;
    private Button btnBack,parvacySend;
	/**
	 * 如果已经开启隐私密码则用户直接进入密要求密码界面。
	 */
	private void isSetPwdPrivacy(){
		parvacy = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
        if(parvacy!=null&&parvacy.getIsopenpsw().equalsIgnoreCase("1")){
        	Intent i = new Intent(this, SettingPrivacyPsdActivity.class);
			// "2" sets this entry check apart from the "0" and "1" sent when the privacy text is
			// tapped.
			i.putExtra("isPayPswOpen", "2");
			startActivityForResult(i, 1);
        }
	}
	private void prepareView() {
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_isprivacy = (TextView)findViewById(R.id.txt_isprivacy);
		txt_isprivacy.setOnClickListener(this);
		emailToggleBtn = (ToggleButton) findViewById(R.id.biz_email_toggleBtn);
		emailToggleBtn.setOnClickListener(this);
		phone_num_ToggleBtn = (ToggleButton) findViewById(R.id.biz_phone_num_toggleBtn);
		phone_num_ToggleBtn.setOnClickListener(this);
		phone_num_msg_ToggleBtn = (ToggleButton) findViewById(R.id.biz_phone_toggleBtn);
		phone_num_msg_ToggleBtn.setOnClickListener(this);
		negativeBalance_toggleBtn = (ToggleButton) findViewById(R.id.NegativeBalance_toggleBtn);
		negativeBalance_toggleBtn.setOnClickListener(this);
		phone_layout = (RelativeLayout)findViewById(R.id.phone_layout);
		email_psd_layout = (RelativeLayout)findViewById(R.id.email_psd_layout);
		phone_num_psdLayout = (RelativeLayout)findViewById(R.id.phone_psd_layout);
		negativeBalance_layout = (RelativeLayout)findViewById(R.id.NegativeBalance_layout);
		parvacySend = (Button)findViewById(R.id.parvacy_btn_send);
		parvacySend.setOnClickListener(this);
		prepareData();
	}
    /**
     * 按保存的隐私设置（四个开关的情况）来初始化设置窗口的状态。
     */
	private void prepareData(){
		// Reads preferences again instead of trusting the field, so a call from onActivityResult
		// picks up anything the password screen stored in between.
		parvacy = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
		if(parvacy!=null){
			System.out.println("---->"+parvacy.getIsforceuselocalsms());
			// Any value but "0" counts as open here, which is looser than the "1" test in
			// isSetPwdPrivacy.
			if (!parvacy.getIsopenpsw().equalsIgnoreCase("0")) {
				// The selected state of txt_isprivacy serves as the in-memory "password on" flag
				// that the send button and the text tap both read.
				txt_isprivacy.setSelected(true);
				txt_isprivacy.setText(getResources().getString(R.string.close_privacy_psd));
				txt_isprivacy.setTextColor(getResources().getColor(R.color.red));		
				email_psd_layout.setVisibility(View.VISIBLE);
				phone_num_psdLayout.setVisibility(View.VISIBLE);
				phone_layout.setVisibility(View.VISIBLE);
				negativeBalance_layout.setVisibility(View.VISIBLE);	
				if(parvacy.getIsallowemailchange().equalsIgnoreCase("1")){
					emailToggleBtn.setChecked(true);
				}else{
					emailToggleBtn.setChecked(false);
				}
				if(parvacy.getIsshowphone().equalsIgnoreCase("1")){
					phone_num_ToggleBtn.setChecked(true);
				}else{
					phone_num_ToggleBtn.setChecked(false);
				}
				if(parvacy.getIsforceuselocalsms().equalsIgnoreCase("1")){
					phone_num_msg_ToggleBtn.setChecked(true);
				}else{
					phone_num_msg_ToggleBtn.setChecked(false);
				}
				if(parvacy.getIsallownegativebalance().equalsIgnoreCase("1")){
					negativeBalance_toggleBtn.setChecked(true);
				}else{
					negativeBalance_toggleBtn.setChecked(false);
				}
			}else{
				txt_isprivacy.setText(getResources().getString(R.string.begin_privacy_psd));
				txt_isprivacy.setTextColor(getResources().getColor(R.color.form_text));
				txt_isprivacy.setSelected(false);
				emailToggleBtn.setChecked(false);
				phone_num_ToggleBtn.setChecked(false);
				negativeBalance_toggleBtn.setChecked(false);
				email_psd_layout.setVisibility(View.GONE);
				phone_num_psdLayout.setVisibility(View.GONE);
				phone_layout.setVisibility(View.GONE);
				negativeBalance_layout.setVisibility(View.GONE);	
			}

		}else{
			txt_isprivacy.setSelected(false);
			emailToggleBtn.setChecked(false);
			phone_num_ToggleBtn.setChecked(false);
			negativeBalance_toggleBtn.setChecked(false);
			email_psd_layout.setVisibility(View.GONE);
			phone_num_psdLayout.setVisibility(View.GONE);
			phone_layout.setVisibility(View.GONE);
			negativeBalance_layout.setVisibility(View.GONE);	
		}	
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.parvacy_btn_send:
			// Saving is refused unless the privacy text is selected, so flags cannot be sent while
			// the password is off.
			if(txt_isprivacy.isSelected()){
				// Each checked toggle maps to "1", otherwise "0"; note that SetPaivacy takes
				// ShowPhone before AllowEmailChange.
				String AllowEmailChange = emailToggleBtn.isChecked() ? "1" :"0";
				String ShowPhone = phone_num_ToggleBtn.isChecked()? "1" :"0";
				String isforceuselocalsms = phone_num_msg_ToggleBtn.isChecked()? "1" :"0";
				String NegativeBalance = negativeBalance_toggleBtn.isChecked()? "1" :"0";
				System.out.println("---"+ShowPhone+"---"+AllowEmailChange);
				SetPaivacy(ShowPhone,AllowEmailChange,isforceuselocalsms,NegativeBalance);
			}else{
				ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.not_privacy2), false);
			}
			break;
		case R.id.txt_isprivacy:
			// Selection is flipped before the intent is built, so the extra follows the new state.
			// For example, an unselected text becomes selected and sends "0"; a selected text
			// becomes unselected and sends "1".
			txtIsselected();
			MobclickAgent.onEvent(getApplicationContext(), "more_privacy_open"); 
			Intent i = null;
			i = new Intent(this, SettingPrivacyPsdActivity.class);
			if(txt_isprivacy.isSelected()){
				i.putExtra("isPayPswOpen", "0");
			}else{
				i.putExtra("isPayPswOpen", "1");
			}
			startActivityForResult(i, 1);
			break;
		case R.id.biz_email_toggleBtn:
			// ToggleButton has already flipped its checked state when onClick runs, so isChecked
			// gives the new value.
			if (emailToggleBtn.isChecked()) {
				parvacy.setIsallowemailchange("1");							
			}else{
				parvacy.setIsallowemailchange("0");
			}
			break;
		case R.id.biz_phone_num_toggleBtn:
			if (phone_num_ToggleBtn.isChecked()) {
				parvacy.setIsshowphone("1");								
			}else{
				parvacy.setIsshowphone("0");
			}
			break;
		case R.id.biz_phone_toggleBtn:
			if (phone_num_msg_ToggleBtn.isChecked()) {
				parvacy.setIsforceuselocalsms("1");								
			}else{
				parvacy.setIsforceuselocalsms("0");
			}
			break;
		case R.id.NegativeBalance_toggleBtn:
			if (negativeBalance_toggleBtn.isChecked()) {
				parvacy.setIsallownegativebalance("1");								
			}else{
				parvacy.setIsallownegativebalance("0");
			}
			break;
		default:
			break;
		}
	}
	private void txtIsselected() {
		if (txt_isprivacy.isSelected()) {
			txt_isprivacy.setSelected(false);	
		}else{
			txt_isprivacy.setSelected(true);
		}
	}
	private void SetPaivacy(final String ShowPhone,final String AllowEmailChange,String isforceuselocalsms,final String NegativeBalance){
		// The service is created on first send and reused after that.
		if(settingPaymentService == null){
			settingPaymentService = new SettingPaymentService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.issubmitted));
		settingPaymentService.ParvacySendPwd(ShowPhone,AllowEmailChange,isforceuselocalsms,NegativeBalance,
					new GetOneRecordListener<String>() {
				
						@Override
						public void onFinish(String data) {
							hideLoading();
							// Analytics events are read from the buttons, one event per checked
							// toggle.
							if(emailToggleBtn.isChecked())
								MobclickAgent.onEvent(getApplicationContext(), "more_privacy_openItem", "商户邮箱可修改");
							if(phone_num_msg_ToggleBtn.isChecked())
								MobclickAgent.onEvent(getApplicationContext(), "more_privacy_openItem", "本机号码发送信息");
							if(phone_num_ToggleBtn.isChecked())
								MobclickAgent.onEvent(getApplicationContext(), "more_privacy_openItem", "隐藏会员电话<");
							if(negativeBalance_toggleBtn.isChecked())
								MobclickAgent.onEvent(getApplicationContext(), "more_privacy_openItem", "允许会员欠费");
							// Stores parvacy, which the toggle clicks kept in step with the
							// buttons; its password flag is not changed here.
							SharePreferenceHelper.savePrivacyResp(getApplicationContext(), parvacy);
							ToastHelper.showMsg(getApplicationContext(), data, true);
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onFailed(String Message) {
							// On failure nothing is saved and the screen stays open with the
							// toggles as the user left them.
							hideLoading();
							ToastHelper.showMsg(getApplicationContext(), Message, true);
							
						}
				});
	}
	@Override
	void reloadData() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// After a cancelled password screen the rows are shown first, then prepareData reapplies
		// the saved state and hides them again if the stored flag is "0".
		if(requestCode == 1&&resultCode == RESULT_CANCELED){
			//从SettingPrivacyPsdActivity返回后重新显示各设置项
			email_psd_layout.setVisibility(View.VISIBLE);
			phone_num_psdLayout.setVisibility(View.VISIBLE);
			phone_num_msg_ToggleBtn.setVisibility(View.VISIBLE);
			negativeBalance_layout.setVisibility(View.VISIBLE);	
			//重新读取保存的隐私设置并初始化界面
			prepareData();
		}
		else if(requestCode == 1&&resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Behaves the same as the back button: it cancels without saving the toggle changes.
	 */
	@Override
	void backClicked() {
		setResult(RESULT_CANCELED);
		finish();
}
	
}
