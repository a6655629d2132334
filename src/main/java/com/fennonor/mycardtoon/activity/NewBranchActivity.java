/*
 * Creates a new branch or edits an existing one, depending on whether the launching intent carries
 * an "id". With an id, getBranch fetches the record through BranchService, and prepareData fills
 * the form and reveals the delete button. The complete button validates the form and sends it
 * through addBranch, along with the coordinates picked on the map screen; success returns the
 * entered fields with RESULT_OK. Delete asks for confirmation and reports the removal as
 * RESULT_CANCELED carrying the id. One BranchService is created by whichever call needs it first
 * and cancelled in onDestroy.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.entity.BranchResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BranchService;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class NewBranchActivity extends BaseActivity implements View.OnClickListener {

	private BranchService service;
	private Button btn_back,btn_complete, btn_del;
	private CheckBox check_isshow;
	private TextView txt_branch_title;
	private EditText edit_name,edit_address,edit_tel_content;
	/**
	 * Null when the screen was opened to create a branch. It is passed to addBranch and returned
	 * to the caller as it is in both cases.
	 */
	private String id;
	private Button btnMap;
	/**
	 * Coordinates sent with the branch. They stay 0.0 until the map screen returns a location, and
	 * loading an existing branch does not fill them.
	 */
	private double lat,lon;
	/**
	 * Request code for the location picker, matched again in onActivityResult.
	 */
	private final static int INTENT_CHOOSELOACTION = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbranch_activity);
		prepareView();
		// prepareView must run first because getBranch's callback writes into the views that
		// prepareView looks up.
		initData();
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		if (id != null)
			getBranch();
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		
		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);

		edit_name = (EditText) findViewById(R.id.edit_name_content);
		edit_address = (EditText) findViewById(R.id.edit_address_content);
		edit_tel_content = (EditText) findViewById(R.id.edit_tel_content);
		check_isshow = (CheckBox) findViewById(R.id.cb_isshow);
		txt_branch_title = (TextView) findViewById(R.id.txt_branch_title);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
	}

	private void getBranch() {
		if (service == null)
			service = new BranchService(getApplicationContext());
		// The loading indicator covers the request and is hidden in both the success and the
		// failure callback.
		showLoading(getResources().getString(R.string.loading_data));
		service.getBranch(id, new GetOneRecordCodeListenr<BranchResp>() {
			@Override
			public void onFinish(BranchResp data) {
				hideLoading();
				prepareData(data);
			}

			@Override
			public void onFailed(String Message, String errorCode) {
				ToastHelper.showMsg(getApplicationContext(), Message, false);
				hideLoading();
			}
		});
	}

	private void prepareData(BranchResp branchResp) {
		// The delete button is made visible only here, after an existing branch has loaded.
		btn_del.setVisibility(View.VISIBLE);
		edit_address.setText(branchResp.getAddr());
		edit_name.setText(branchResp.getName());
		edit_tel_content.setText(branchResp.getTel());
		txt_branch_title.setText(branchResp.getName());

		// isshow is a string flag: "1" checks the box and any other value unchecks it.
		if (branchResp.getIsshow().equalsIgnoreCase("1")) {
			check_isshow.setChecked(true);
		} else {
			check_isshow.setChecked(false);
		}
	}

	private void addBranch() {
		final String name = edit_name.getText().toString().trim();
		final String addr = edit_address.getText().toString().trim();
		final String tel = edit_tel_content.getText().toString().trim();
		final String isshow = check_isshow.isChecked() ? "1" : "0";
		// The name is checked before the address, so only the first missing field is reported; the
		// telephone may be left empty.
		if (name.length() == 0) {
			ToastHelper.showMsg(getApplicationContext(), getResources()
					.getString(R.string.input_branch_name), false);
		} else if (addr.length() == 0) {
			ToastHelper.showMsg(getApplicationContext(), getResources()
					.getString(R.string.input_branch_addr), false);
		} else {
			if (service == null)
				service = new BranchService(getApplicationContext());

			showLoading(getResources().getString(R.string.issubmitted));
			// Note the argument order: lon is passed before lat.
			service.addBranch(id, name, tel, addr,lon,lat, isshow,
					new PostRecordResponseListener() {
						@Override
						public void onFinish(String succString) {
							hideLoading();
							// A null success string hides the loading indicator but leaves the
							// screen open, so the form can be submitted again.
							if (succString != null) {
								ToastHelper.showMsg(getApplicationContext(),
										succString, false);
								Intent intent = new Intent();
								intent.putExtra("name", name);
								intent.putExtra("addr", addr);
								intent.putExtra("tel", tel);
								intent.putExtra("id", id);
								setResult(RESULT_OK, intent);
								finish();
							}
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(getApplicationContext(),
									failString, false);
						}
					});
		}
	}

	private void cancelBranch() {
		// The neutral button confirms and runs deleteBranch; the negative button has no listener,
		// so it only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
				getResources().getString(R.string.isdel_branch))
				.setNeutralButton(
						getResources().getString(R.string.phone_ok),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteBranch();
							}
						}).setNegativeButton(
						getResources().getString(R.string.phone_cancel), null)
				.create();
		dialog.show();
	}

	private void deleteBranch() {
		if (service == null)
			service = new BranchService(getApplicationContext());
		// Unlike getBranch and addBranch, no loading indicator is shown here; a failure only shows
		// the message and keeps the screen open.
		service.deleteBranch(id, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(getApplicationContext(), succString, false);
				// a deletion is reported to the caller as RESULT_CANCELED with the branch id
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(RESULT_CANCELED, intent);
				finish();
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper
						.showMsg(getApplicationContext(), failString, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnMap:
			// The current coordinates go to the picker as "Lat" and "Lon", which are 0.0 the first
			// time.
			Intent intentmap = new Intent(NewBranchActivity.this,
					ChooseLoactionActivity.class);
			intentmap.putExtra("Lat", lat);
			intentmap.putExtra("Lon", lon);
			startActivityForResult(intentmap, INTENT_CHOOSELOACTION);
			break;
		case R.id.btn_del:
			cancelBranch();
			break;
		case R.id.btn_complete:
			addBranch();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The coordinates change only on RESULT_OK with a non-null intent and extras. A missing
		// key reads as 0.0 through Bundle.getDouble.
		if (requestCode == INTENT_CHOOSELOACTION
				&& resultCode == RESULT_OK && data != null) {
			if (data.getExtras() != null) {
				lat = data.getExtras().getDouble("Lat");
				lon = data.getExtras().getDouble("Lon");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// service stays null if no request was ever made, so it is checked before cancel is
		// called.
		if (service != null)
			service.cancel();
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// Finishing without a result intent gives the caller RESULT_CANCELED with no id, which
		// tells it apart from a deletion.
		finish();
	}
}
