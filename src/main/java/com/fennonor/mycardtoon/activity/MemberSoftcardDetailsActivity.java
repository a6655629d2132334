/*
 * Loads the member once from MemberBLL into memberResp, and showMember copies it into both the
 * read-only texts and the editable fields. setEditView switches between view mode (record actions
 * shown, fields locked) and edit mode (fields enabled, delete shown). A save sends the edited tag,
 * discount, memo name and memo. Only after the server accepts them are they written into
 * memberResp and the local store, and the screen redrawn. Record screens opened with request code
 * 1 make the screen reload the member from the store. A local broadcast receiver, registered at
 * the end of onCreate and removed in onDestroy, closes the screen when notice B2 names this
 * member.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.AclResp;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A registered ("soft-card") member, looked up locally by the "cid" extra; the counterpart of
 * MemberHardcardDetailsActivity. The edit button switches to edit mode (group, discount, memo
 * name, memo, delete) and saves through updateMemberMemo. Results: RESULT_OK when something
 * changed the member, 1 when it is not in the local store (the caller resyncs), 2 when the member
 * left the shop meanwhile (notice B2), 3 + {deleteID, memberType "1"} after a delete.
 */
public class MemberSoftcardDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The key for the local lookup, the delete call, the record and SMS screens, and matching
	 * notice B2.
	 */
	private String cid;
	/**
	 * The displayed copy; edits reach it only in the save callback, so showMember can always
	 * restore the last saved values.
	 */
	private SyncMember memberResp;
	private MemberBLL memberBLL;
	private MemberService memberService;
	private TextView txtName, txtPhone, txtBalance, txtPoints;
	private EditText etDiscount, etMemoName, etMemo;
	private Button btnEdit, btnGroup, btnDelete;
	private View layoutActions;
	/**
	 * Dialog position equals list index: position 0 is "ungrouped", position n is group n.
	 */
	private final List<String> groupNames = new ArrayList<String>();
	/**
	 * The group shown on the button. showMember copies it from the member, chooseGroup sets it,
	 * and the save sends it; -1 means ungrouped.
	 */
	private int tag;
	private boolean isEditing, isChanged;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cid = getIntent().getStringExtra("cid");
		memberBLL = new MemberBLL(getApplicationContext());
		// A missing cid skips the lookup and is treated like a member not found locally.
		memberResp = cid == null ? null : memberBLL.getSoftMemberDetail(cid);
		// Finishing here happens before setContentView and registerNotice, so no views are bound
		// and mReceiver stays null for onDestroy.
		if (memberResp == null) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources().getString(R.string.member_nodetail), true);
			setResult(1);
			finish();
			return;
		}
		setContentView(R.layout.member_softcard_activity);
		prepareView();
		showMember();
		setEditView(false);
		registerNotice();
	}

	private void prepareView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnEdit = (Button) findViewById(R.id.btnRight);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(this);
		txtName = (TextView) findViewById(R.id.softcard_name);
		txtPhone = (TextView) findViewById(R.id.softcard_phone);
		txtBalance = (TextView) findViewById(R.id.softcard_balance);
		txtPoints = (TextView) findViewById(R.id.softcard_points);
		etDiscount = (EditText) findViewById(R.id.softcard_discount);
		etMemoName = (EditText) findViewById(R.id.softcard_memoname);
		etMemo = (EditText) findViewById(R.id.softcard_memo);
		btnGroup = (Button) findViewById(R.id.softcard_group);
		btnGroup.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.softcard_delete);
		btnDelete.setOnClickListener(this);
		layoutActions = findViewById(R.id.softcard_actions);
		int[] actions = { R.id.softcard_call, R.id.softcard_sms, R.id.softcard_recharge,
				R.id.softcard_expense, R.id.softcard_record, R.id.softcard_points_record };
		for (int id : actions) {
			findViewById(id).setOnClickListener(this);
		}
		// Recharge and expense only while the shop has payments enabled, as for hard cards.
		AclResp aclResp = SharePreferenceHelper.GetAcl(getApplicationContext());
		// Only an explicit "0" hides the two buttons; with no stored ACL they stay visible.
		if (aclResp != null && "0".equals(aclResp.getEnablepay())) {
			findViewById(R.id.softcard_recharge).setVisibility(View.GONE);
			findViewById(R.id.softcard_expense).setVisibility(View.GONE);
		}
		// Group names without "all members": row 0 is "ungrouped" (tag -1), row n is group n.
		List<Map<String, Object>> groups = MemberGroupHelper.memberGroup(getApplicationContext());
		// Row 0 of the helper list is skipped, and the loop stops at the first row without a name,
		// so later rows are not offered.
		for (int i = 1; i < groups.size() && groups.get(i).get("memberGroup") != null; i++) {
			groupNames.add(groups.get(i).get("memberGroup").toString());
		}
	}

	private void showMember() {
		((TextView) findViewById(R.id.txtTitle)).setText(memberResp.getClientname());
		txtName.setText(memberResp.getClientname());
		// A missing mobile is shown as empty text, so the masking below needs no null check.
		String phone = memberResp.getMobile() == null ? "" : memberResp.getMobile();
		// With the privacy PIN on and the phone hidden, digits 4 to 7 are masked.
		PrivacyResp privacy = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
		if (privacy != null && "1".equals(privacy.getIsopenpsw())
				&& "1".equals(privacy.getIsshowphone()) && phone.length() >= 7) {
			// Example: "13812345678" becomes "138****5678"; the length check keeps substring(7) in
			// range.
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
		}
		txtPhone.setText(getResources().getString(R.string.softcard_phone, phone));
		txtBalance.setText(getResources().getString(R.string.softcard_balance, memberResp.getAmounts()));
		txtPoints.setText(getResources().getString(R.string.softcard_points, memberResp.getPoints()));
		tag = memberResp.getTag();
		// The tag is passed as text, so ungrouped goes in as "-1".
		btnGroup.setText(MemberGroupHelper.getGroupName(tag + ""));
		etDiscount.setText(memberResp.getDiscounts());
		etMemoName.setText(memberResp.getMemoname());
		etMemo.setText(memberResp.getBizmemo());
	}

	private void setEditView(boolean b) {
		isEditing = b;
		btnEdit.setText(b ? R.string.member_btn_save : R.string.btn_compile);
		btnGroup.setEnabled(b);
		etDiscount.setEnabled(b);
		etMemoName.setEnabled(b);
		etMemo.setEnabled(b);
		btnDelete.setVisibility(b ? View.VISIBLE : View.GONE);
		// The record actions and the delete button never show together: view mode shows the
		// actions, edit mode shows delete.
		layoutActions.setVisibility(b ? View.GONE : View.VISIBLE);
	}

	private void chooseGroup() {
		new AlertDialog.Builder(this).setTitle(R.string.settings_group)
				.setItems(groupNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example: with names [ungrouped, A, B], picking A (position 1) gives tag
						// 1 and picking ungrouped gives -1; memberResp is not touched until the
						// save succeeds.
						tag = which == 0 ? -1 : which;
						btnGroup.setText(groupNames.get(which));
					}
				}).show();
	}

	private MemberService getService() {
		if (memberService == null) {
			memberService = new MemberService(getApplicationContext());
		}
		return memberService;
	}

	private void updateMemberMemo() {
		// Only the discount is trimmed and required; memo name and memo go as typed and may be
		// empty.
		final String discount = etDiscount.getText().toString().trim();
		final String memoname = etMemoName.getText().toString();
		final String memo = etMemo.getText().toString();
		if (discount.length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.add_new_member_discount_hint), false);
			return;
		}
		showLoading(getResources().getString(R.string.issubmitted));
		// Argument order: tag, card number, memo, an empty fourth value, discount, memo name.
		getService().updateMemberMemo(tag + "", memberResp.getCardnum() + "", memo, "", discount, memoname,
				new GetTwoRecordListener<String>() {
					@Override
					public void onFinish(String usericon, String clientname) {
						hideLoading();
						// The saved values go into memberResp first, then into the local store,
						// then onto the screen, so all three agree.
						memberResp.setTag(tag);
						memberResp.setDiscounts(discount);
						memberResp.setMemoname(memoname);
						memberResp.setBizmemo(memo);
						// An empty or missing clientname in the reply keeps the current name; the
						// returned usericon is not used.
						if (clientname != null && clientname.length() > 0) {
							memberResp.setClientname(clientname);
						}
						memberBLL.updateMember(memberResp);
						isChanged = true;
						showMember();
						setEditView(false);
						ToastHelper.showMsg(MemberSoftcardDetailsActivity.this,
								getResources().getString(R.string.update_detail_succeed), false);
					}

					@Override
					public void onFailed(String Message) {
						// On failure the screen stays in edit mode with the typed values, so the
						// save can be retried.
						hideLoading();
						ToastHelper.showMsg(MemberSoftcardDetailsActivity.this, Message, false);
					}
				});
	}

	private void deleteMember() {
		showLoading(getResources().getString(R.string.processing));
		// Deletes by cid with member type "1", the same type returned to the caller in the result.
		getService().deleteMember(cid, "1", new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(MemberSoftcardDetailsActivity.this, succString, false);
				Intent intent = new Intent();
				// The caller uses deleteID and memberType to drop this member from its list.
				intent.putExtra("deleteID", memberResp.getCid());
				intent.putExtra("memberType", "1");
				setResult(3, intent);
				finish();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(MemberSoftcardDetailsActivity.this, failString, true);
			}
		});
	}

	/** Opens a record screen for this member; its RESULT_OK reloads the member. */
	private void openForMember(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("cid", cid);
		// Request code 1 is the one onActivityResult reloads on.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnRight:
			// The same button saves while editing and enters edit mode otherwise.
			if (isEditing) {
				updateMemberMemo();
			} else {
				setEditView(true);
			}
			break;
		case R.id.softcard_group:
			chooseGroup();
			break;
		case R.id.softcard_delete:
			// The delete runs only from the dialog's positive button; cancel just closes the
			// dialog.
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.isdelete) + "?")
					.setPositiveButton(R.string.vision_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteMember();
						}
					}).setNegativeButton(R.string.vision_cancel, null).show();
			break;
		case R.id.softcard_call:
			// A null or blank number shows a toast instead of dialling.
			if (memberResp.getMobile() == null || memberResp.getMobile().trim().length() == 0) {
				ToastHelper.showMsg(this, getResources().getString(R.string.nocall), false);
			} else {
				PhoneCallHelper.makePhoneCall(memberResp.getMobile(), this);
			}
			break;
		case R.id.softcard_sms:
			// SMS is started without a result, so sending never reloads the member.
			Intent intent = new Intent(this, SendSmsActivity.class);
			intent.putExtra("cid", cid);
			startActivity(intent);
			break;
		case R.id.softcard_recharge:
			openForMember(MemberDetailsRechargeActivity.class);
			break;
		case R.id.softcard_expense:
			openForMember(MemberDetailsExpenseActivity.class);
			break;
		case R.id.softcard_record:
			openForMember(MemberDetailsTransactionActivity.class);
			break;
		case R.id.softcard_points_record:
			openForMember(MemberDetailsPointsTransactionActivity.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			isChanged = true;
			// The member is reread from the local store; if it is gone the old values stay shown,
			// but isChanged is still set.
			SyncMember member = memberBLL.getSoftMemberDetail(cid);
			if (member != null) {
				memberResp = member;
				showMember();
			}
		}
	}

	/** Notice B2 carries the cid of a member who left the shop; if it is this one, close with 2. */
	private void registerNotice() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The notice is ignored unless this screen is in front and the cid matches.
				if (MemberSoftcardDetailsActivity.this.equals(ScreenManager.getScreenManager().currentActivity())
						&& cid.equals(intent.getStringExtra("cid"))) {
					ToastHelper.showMsg(MemberSoftcardDetailsActivity.this,
							getResources().getString(R.string.exit_member), false);
					// Result 2 tells the caller the member left the shop.
					MemberSoftcardDetailsActivity.this.setResult(2);
					finish();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("com.fennonor.mycardtoon.notice.ACTION_B2"));
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early, before registerNotice.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Loading: back cancels the request. Editing: back drops the edits. Else it leaves.
		if (isShowingLoading()) {
			// Cancelling keeps the screen open and does not change isChanged.
			hideLoading();
			getService().cancel();
			isBackAllowed = false;
		} else if (isEditing) {
			// showMember refills every field and the tag from memberResp, so unsaved edits are
			// dropped.
			showMember();
			setEditView(false);
			isBackAllowed = false;
		} else {
			isBackAllowed = true;
			// Back leaves only from view mode with nothing pending.
			setResult(isChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		}
	}
}
