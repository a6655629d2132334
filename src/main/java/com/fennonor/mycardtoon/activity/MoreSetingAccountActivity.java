/*
 * Shows the signed-in admin's account details read from shared preferences and lets the user edit
 * the real name, phone, email and ID number, then send them through MoreSettingAccountService. The
 * text of btn_compile acts as the screen's mode flag: onClick, setEditView and backClicked all
 * read or set it to tell view mode from edit mode. Each editable field has a clear button that its
 * focus listener and text watcher show or hide. submitData checks the fields, and the service
 * callbacks then hide the loading view and reset the clear buttons. backClicked cancels a running
 * request, or leaves edit mode instead of closing the screen.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.AdminResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MoreSettingAccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;

public class MoreSetingAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MoreSetingAccountActivity";
	private Button btnBack;
	private TextView txt_accountName;
	private TextView txt_role;
	private EditText txt_realname;
	private EditText txt_phone;
	private EditText txt_email;
	private EditText txt_ID_card;

	private Button btn_compile;
	private Button btn_cancel_realname;
	private Button btn_cancel_phone;
	private Button btn_cancel_email;
	private Button btn_cancel_ID_card;

	/**
	 * Loaded once from shared preferences in prepareData; submitData reads its account name
	 * without a null check, so a submit needs it to be non-null.
	 */
	private Admin admin;

	/**
	 * Created on the first submit and reused after that; backClicked cancels it when back is
	 * pressed while loading.
	 */
	private MoreSettingAccountService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setingsccount_activity);
		// prepareView must run first, because prepareData writes into the views it looks up.
		prepareView();
		prepareData();
	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_accountName = (TextView) findViewById(R.id.txt_accountName);
		txt_role = (TextView) findViewById(R.id.txt_role);

		txt_realname = (EditText) findViewById(R.id.txt_realname);
		// On focus loss the clear button always hides; on focus gain it shows only if the field
		// already holds text.
		txt_realname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					btn_cancel_realname.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNotEmpty(txt_realname.getText()
							.toString())) {
						btn_cancel_realname.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// beforeTextChanged sees the text as it was before the edit: non-empty text shows the
		// clear button only while the field is enabled, which setEditView allows only in edit
		// mode. afterTextChanged hides the button once the field becomes empty, for example after
		// the clear button sets it to "".
		txt_realname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_realname.setVisibility(View.GONE);
				} else {
					if (txt_realname.isEnabled()) {
						btn_cancel_realname.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_realname.setVisibility(View.GONE);
				}
			}
		});

		// Phone, email and ID card below use the same focus and text-watcher pattern as the real
		// name field.
		txt_phone = (EditText) findViewById(R.id.txt_phone);
		txt_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					btn_cancel_phone.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNotEmpty(txt_phone.getText().toString())) {
						btn_cancel_phone.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		txt_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_phone.setVisibility(View.GONE);
				} else {
					if (txt_phone.isEnabled()) {
						btn_cancel_phone.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_phone.setVisibility(View.GONE);
				}
			}
		});

		txt_email = (EditText) findViewById(R.id.txt_email);
		txt_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					btn_cancel_email.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNotEmpty(txt_email.getText().toString())) {
						btn_cancel_email.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		txt_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_email.setVisibility(View.GONE);
				} else {
					if (txt_email.isEnabled()) {
						btn_cancel_email.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_email.setVisibility(View.GONE);
				}
			}
		});

		txt_ID_card = (EditText) findViewById(R.id.txt_ID_card);
		txt_ID_card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					btn_cancel_ID_card.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNotEmpty(txt_ID_card.getText().toString())) {
						btn_cancel_ID_card.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		txt_ID_card.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_ID_card.setVisibility(View.GONE);
				} else {
					if (txt_ID_card.isEnabled()) {
						btn_cancel_ID_card.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s + "")) {
					btn_cancel_ID_card.setVisibility(View.GONE);
				}
			}
		});

		// The listeners above read these buttons only when an event fires, so looking them up here
		// works as long as no focus or text event reaches them before this point.
		btn_cancel_realname = (Button) findViewById(R.id.btn_cancel_realname);
		btn_cancel_realname.setOnClickListener(this);

		btn_cancel_phone = (Button) findViewById(R.id.btn_cancel_phone);
		btn_cancel_phone.setOnClickListener(this);

		btn_cancel_email = (Button) findViewById(R.id.btn_cancel_email);
		btn_cancel_email.setOnClickListener(this);

		btn_cancel_ID_card = (Button) findViewById(R.id.btn_cancel_ID_card);
		btn_cancel_ID_card.setOnClickListener(this);

		btn_compile = (Button) findViewById(R.id.btn_compile);
		btn_compile.setOnClickListener(this);
	}

	private void prepareData() {
		if (admin == null) {
			admin = SharePreferenceHelper.GetAdmin(getApplicationContext());
		}
		if (admin != null) {

			txt_accountName.setText(admin.getAccount());
			txt_realname.setText(admin.getRealname());
			txt_phone.setText(admin.getMobile());
			txt_email.setText(admin.getEmail());
			// Only role ids "1" and "3" get a label; any other id leaves txt_role showing whatever
			// the layout set.
			if ("1".equals(admin.getRoleid())) {
				txt_role.setText("管理员");
			} else if ("3".equals(admin.getRoleid())) {
				txt_role.setText("收银员");
			}
			txt_ID_card.setText(admin.getIdentityid());
		}
	}

	/**
	 * Switches between view mode and edit mode: button labels, field backgrounds, and enabled and
	 * clickable state. The button labels set here are what onClick and backClicked later compare
	 * against to find the current mode.
	 */
	private void setEditView(boolean isEdit) {
		if (isEdit) {
			btnBack.setText(R.string.button_cancel);
			btn_compile.setText(R.string.button_save);

			txt_email.setBackgroundResource(R.drawable.cell_bg_edit);
			txt_phone.setBackgroundResource(R.drawable.cell_bg_edit);
			txt_ID_card.setBackgroundResource(R.drawable.cell_bg_edit);
			txt_realname.setBackgroundResource(R.drawable.cell_bg_edit);

		} else {
			btnBack.setText(R.string.btn_Back);
			btn_compile.setText(R.string.btn_compile);
			txt_phone.setBackgroundResource(R.color.white);
			txt_email.setBackgroundResource(R.color.white);
			txt_realname.setBackgroundResource(R.color.white);
			txt_ID_card.setBackgroundResource(R.color.white);
		}
		txt_ID_card.setEnabled(isEdit);
		txt_ID_card.setClickable(isEdit);
		txt_realname.setEnabled(isEdit);
		txt_realname.setClickable(isEdit);
		txt_email.setEnabled(isEdit);
		txt_email.setClickable(isEdit);
		txt_phone.setEnabled(isEdit);
		txt_phone.setClickable(isEdit);
	}

	/**
	 * Checks the fields in a fixed order (email, then phone, then ID number), and the first
	 * failure shows a toast and stops. An empty email or ID is not checked at all.
	 */
	private void submitData() {

		if (service == null) {
			service = new MoreSettingAccountService(getApplicationContext());
		}

		String realname = txt_realname.getText().toString();
		String mobile = txt_phone.getText().toString();
		String email = txt_email.getText().toString();
		String identityno = txt_ID_card.getText().toString();
		if (StringUtils.isNotEmpty(email) && !StringUtils.checkEmail(email)) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources()
							.getString(R.string.moresetting_account_email_input),
					false);
		} else {
			// A phone made only of spaces trims to length 0, so it skips the check and is sent
			// unchanged, spaces included.
			if (mobile.trim().length() > 0) {
				// The trimmed number is both what gets checked and what goes into the request.
				mobile = StringUtils.trimPhone(mobile);
				if (!StringUtils.checkPhoneNumberValid(mobile)) {
					ToastHelper.showMsg(getApplicationContext(),
							getResources()
									.getString(R.string.moresetting_account_phone_input),
							false);
					return;
				}
			}
			if (StringUtils.isNotEmpty(identityno)
					&& !StringUtils.checkID(identityno)) {
				ToastHelper.showMsg(
						getApplicationContext(),
						getResources().getString(
								R.string.moresetting_account_identityno_input),
						false);
			} else {
				// The account name comes from the stored admin, not from txt_accountName, so the
				// shown name cannot change which account is updated.
				AdminResp adminResp = new AdminResp();
				adminResp.setAdminName(admin.getAccount());
				adminResp.setEmail(email);
				adminResp.setRealName(realname);
				adminResp.setMobile(mobile);
				adminResp.setIdentityNo(identityno);
				// The loading view is shown before the call; both callbacks hide it, and
				// backClicked uses it to decide whether to cancel.
				showLoading(getResources().getString(R.string.issubmitted));
				service.updateAdmin(adminResp,
						new PostRecordResponseListener() {

							// On success, edit mode ends and every clear button is hidden before
							// the returned message is shown.
							@Override
							public void onFinish(String succString) {
								hideLoading();
								setEditView(false);
								btn_cancel_realname.setVisibility(View.GONE);
								btn_cancel_email.setVisibility(View.GONE);
								btn_cancel_phone.setVisibility(View.GONE);
								btn_cancel_ID_card.setVisibility(View.GONE);
								ToastHelper.showMsg(getApplicationContext(),
										succString, false);
							}

							// On failure, edit mode stays on (the buttons still read save), so the
							// user can correct the fields and submit again.
							@Override
							public void onFailed(String failString) {
								hideLoading();
								btn_cancel_realname.setVisibility(View.GONE);
								btn_cancel_email.setVisibility(View.GONE);
								btn_cancel_phone.setVisibility(View.GONE);
								btn_cancel_ID_card.setVisibility(View.GONE);
								ToastHelper.showMsg(getApplicationContext(),
										failString, false);

							}

						});

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btn_cancel_realname:

			txt_realname.setText("");
			btn_cancel_realname.setVisibility(View.GONE);
			break;
		case R.id.btn_cancel_phone:

			txt_phone.setText("");
			btn_cancel_phone.setVisibility(View.GONE);

			break;
		case R.id.btn_cancel_email:

			txt_email.setText("");
			btn_cancel_email.setVisibility(View.GONE);

			break;
		case R.id.btn_cancel_ID_card:
			txt_ID_card.setText("");
			btn_cancel_ID_card.setVisibility(View.GONE);
			break;
		case R.id.btn_compile:

			// If the button shows the compile label, the screen is in view mode and enters edit
			// mode. Any other label, meaning save, submits the form.
			if (getResources().getString(R.string.btn_compile).equals(
					btn_compile.getText().toString())) {
				setEditView(true);
			} else {

				submitData();
			}
			break;

		default:
			break;
		}

	}

	@Override
	void reloadData() {
	}

	/**
	 * Called when back is pressed, with isBackAllowed deciding whether the screen closes. While
	 * loading, it hides the loading view, cancels the request and leaves isBackAllowed as it was.
	 * In edit mode it reverts to view mode and blocks the back. Otherwise it allows the back.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
			if (service != null) {
				service.cancel();
			}
		} else {
			if (btn_compile.getText().toString()
					.equals(getResources().getString(R.string.button_save))) {
				setEditView(false);
				btn_cancel_email.setVisibility(View.GONE);
				btn_cancel_realname.setVisibility(View.GONE);
				btn_cancel_phone.setVisibility(View.GONE);
				btn_cancel_ID_card.setVisibility(View.GONE);// 隐藏所有删除

				isBackAllowed = false;
			} else {
				isBackAllowed = true;
			}
		}

	}
}
