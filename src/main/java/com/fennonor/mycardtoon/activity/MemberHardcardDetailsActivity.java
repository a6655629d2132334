/*
 * Shows and edits one hard-card member whose id arrives as the "tcid" intent extra and whose
 * record is read from the local MemberBLL store. onCreate runs initData, prepareView, prepareData
 * and registerNotice in that order: the record is loaded, views are bound, fields and the small QR
 * code are filled, and a local broadcast receiver is registered. The group popup is sized only
 * after the first layout pass reports the anchor layout's width. The update button switches
 * setEditView between view mode and edit mode; saving sends the edited fields and any saved photo
 * path to MemberService.updateTempMember and, on success, copies them into memberResp and the
 * local database. The selected group lives in selectGroupState, which setSelectGroup writes and
 * both SelectGroupAdapter and getSelectGroup read. Photo picking, cropping and the recharge,
 * expense and record screens all report back through onActivityResult.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.AclResp;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.ChineseToLetter;
import com.fennonor.app.helper.FileUtil;
import com.fennonor.app.helper.ImageDialogHelper;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.PopWindow;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.inputMethodHelper;
import com.fennonor.app.views.ui.QRDialog;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.EncodingHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener: prepareView registers this for every button and clickable field,
 * and onClick dispatches on the view id.
 */
public class MemberHardcardDetailsActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * All of these except btnMemberAll are bound in prepareView; btnMemberAll lives inside the
	 * popup and is bound in preparePupWindow.
	 */
	private Button btnCall, btnBack, btnDelete, btnRecharge, btnExpense,
			btnSelectGroup, btnRecord, btnUpdate, btnSend, btnPointsRecord,
			btnMemberAll;
	/**
	 * Reused by the four onClick cases that open the expense, recharge and record screens; the
	 * other cases build local Intent variables.
	 */
	private Intent intent;
	private static final String TAG = "MemberHardcardDetailsActivity";
	private TextView txtName, txtPhone;
	private EditText etGender, etBirthday, etPhone, etGroup, etCardNo,
			etBalance, etCredits, etDiscount, remarkName;
	private EditText etMemo;
	private MemberBLL memberBLL;
	private SyncMember memberResp;
	private MemberService memberService;
	private QRDialog largeDialog;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private LinearLayout layout_above_popwindow;
	private DisplayImageOptions options;
	/**
	 * The raw extra string, forwarded unchanged to the child screens and used to reload the member
	 * in onActivityResult; the send, delete and save paths use memberResp.getTcid() instead.
	 */
	private String tcid;
	// popuwindow
	public RelativeLayout layout_masking;
	private PopWindow popWindow;
	private SelectGroupAdapter popadapter;
	private View popupView;
	private TextView tv_1, tv_2;
	/**
	 * Screen size read in prepareData; height / 2 becomes the popup height in preparePupWindow.
	 */
	private int height, width;
	/**
	 * Stays 0 until the first global layout of layout_above_popwindow, which is why
	 * preparePupWindow runs from that listener.
	 */
	private int popupWindowWidth;
	/**
	 * Size of the most recently picked image; onActivityResult uses it to choose a 500 or 200
	 * pixel crop. If decoding fails they keep their earlier values, which start at 0, so the 200
	 * crop is chosen.
	 */
	private int nativeWidth, nativeHeight;
	private LinearLayout layout_btn_group;
	private LinearLayout layout_btn_group2;
	private LinearLayout layout_select_group_txt;
	private TableRow layout_phone_edit;
	private RelativeLayout qrcode_layout;
	private RelativeLayout relativeLayout_select_group;

	/**
	 * All four request codes equal 1, so onActivityResult handles every return from these screens
	 * in its requestCode == 1 branch.
	 */
	private static final int INTENT_ACTION_OPEN_TRANSACTION = 1;
	private static final int INTENT_ACTION_OPEN_EXPENBSE = 1;
	private static final int INTENT_ACTION_OPEN_RECHARGE = 1;
	private static final int INTENT_ACTION_OPEN_POINT_TRANSACTION = 1;
	/**
	 * Holds the discount text as it was before the latest edit, written by beforeTextChanged, so
	 * the watcher can put it back when a value falls outside 0 to 100.
	 */
	private String discount;

	/**
	 * Created in prepareData with _path, so the camera, crop and save steps it drives share that
	 * file.
	 */
	private ImageDialogHelper imageDialogHelper;

	// taken picture
	protected static final String PHOTO_TAKEN = "photo_taken";
	private static final String PHOTO_PATH = "photo_path";
	protected String _path;
	/**
	 * Set by onPhotoTaken and saved with the instance state; onRestoreInstanceState reloads the
	 * photo when it is true.
	 */
	protected boolean _taken;
	/**
	 * Request code passed to cropImage and matched in onActivityResult to handle the cropped
	 * picture.
	 */
	protected static int CROP_PICTURE = 3;
	private ImageView iv_usericon, qrImageView;
	/**
	 * Group name for the member's stored tag; it becomes the initial label of the popup's header
	 * button.
	 */
	private String oldGroupName;

	/**
	 * _path is restored from the bundle before prepareData runs, so a recreated screen keeps the
	 * file name it already gave the camera instead of generating a new timestamped one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.member_hardcard_activity);
		if (savedInstanceState != null)
			_path = savedInstanceState.getString(PHOTO_PATH);
		// initData may call finish(), but the following calls still run; prepareData therefore
		// checks memberResp before using it.
		this.initData();
		this.prepareView();
		this.prepareData();
		this.registerNotice();
	}

	/**
	 * Loads the member for the "tcid" extra; a missing extra, the value "0", or no matching local
	 * record shows the member_nodetail toast and finishes the screen.
	 */
	private void initData() {
		tcid = getIntent().getStringExtra("tcid");
		Log.e(TAG, "tcid = " + tcid);
		if (tcid == null || "0".equals(tcid)) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources().getString(R.string.member_nodetail), true);
			this.finish();
		} else {
			memberBLL = new MemberBLL(getApplicationContext());
			memberResp = memberBLL.getHardMemberDetail(tcid);
			if (memberResp == null) {
				ToastHelper.showMsg(getApplicationContext(),
						getResources().getString(R.string.member_nodetail),
						true);
				this.finish();
			} else {
				Log.i("ender", "hard card" + memberResp.getClientname());
			}
		}
	}

	/**
	 * Binds every view, sets the view-mode layout (phone edit row, group selector and delete
	 * button hidden; both button groups and the group label shown), attaches the discount watcher
	 * and gives the inflated popup content to PopWindow; the popup window itself is sized later in
	 * preparePupWindow.
	 */
	private void prepareView() {
		layout_masking = (RelativeLayout) findViewById(R.id.layout_masking);
		layout_masking.setVisibility(View.GONE);

		btnCall = (Button) findViewById(R.id.details_btn_call);
		btnCall.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.details_setting_info_btnBack);
		btnBack.setOnClickListener(this);

		btnRecharge = (Button) findViewById(R.id.details_member_hardcard_btn_recharge);
		btnRecharge.setOnClickListener(this);

		btnExpense = (Button) findViewById(R.id.details_member_hardcard_btn_expense);
		btnExpense.setOnClickListener(this);

		btnRecord = (Button) findViewById(R.id.details_member_hardcard_btn_record);
		btnRecord.setOnClickListener(this);

		btnPointsRecord = (Button) findViewById(R.id.member_hardcard_btn_points_record);
		btnPointsRecord.setOnClickListener(this);

		btnSelectGroup = (Button) findViewById(R.id.btn_select_group);
		btnSelectGroup.setOnClickListener(this);

		btnDelete = (Button) findViewById(R.id.details_member_hardcard_btn_delete);
		btnDelete.setOnClickListener(this);
		btnDelete.setVisibility(View.GONE);

		btnUpdate = (Button) findViewById(R.id.details_btn_update);
		btnUpdate.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.details_btn_send);
		btnSend.setOnClickListener(this);

		layout_btn_group = (LinearLayout) findViewById(R.id.member_hardcard_btn_group);
		layout_btn_group.setVisibility(View.VISIBLE);
		layout_btn_group2 = (LinearLayout) findViewById(R.id.member_hardcard_btn_group2);
		layout_btn_group2.setVisibility(View.VISIBLE);
		layout_select_group_txt = (LinearLayout) findViewById(R.id.member_hardcard_select_group_txt);
		layout_select_group_txt.setVisibility(View.VISIBLE);
		layout_phone_edit = (TableRow) findViewById(R.id.member_hardcard_phone_edit);
		layout_phone_edit.setVisibility(View.GONE);
		qrcode_layout = (RelativeLayout) findViewById(R.id.qrcode_layout);
		relativeLayout_select_group = (RelativeLayout) findViewById(R.id.relativeLayout_select_group);
		relativeLayout_select_group.setVisibility(View.GONE);

		layout_above_popwindow = (LinearLayout) findViewById(R.id.layout_above_popwindow);
		txtName = (TextView) findViewById(R.id.member_details_hardcard_name);
		txtPhone = (TextView) findViewById(R.id.member_details_hardcard_phone_text);

		etGender = (EditText) findViewById(R.id.details_member_details_gender_edit);
		etGender.setOnClickListener(this);
		etBirthday = (EditText) findViewById(R.id.details_member_details_birthday_edit);
		etBirthday.setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.member_details_hardcard_phone_edit);
		etGroup = (EditText) findViewById(R.id.details_member_details_old_group_edit);
		etCardNo = (EditText) findViewById(R.id.details_member_details_old_no_edit);
		etBalance = (EditText) findViewById(R.id.details_member_details_balance_edit);
		etCredits = (EditText) findViewById(R.id.details_member_details_credits_edit);

		etDiscount = (EditText) findViewById(R.id.details_member_details_discount_edit);
		// Checks the discount only while the field has focus, so text set by dataSetView,
		// setEditView or onActivityResult while the field is unfocused passes unchecked.
		etDiscount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (etDiscount.isFocused()) {
					String text = s.toString();
					if (StringUtils.isNotEmpty(text)) {
						// A lone "." is cleared, "00" collapses to "0" with the cursor at the end,
						// and the member_discount label is left alone.
						if (".".equals(text)) {
							etDiscount.setText("");
						} else if ("00".equals(text)) {
							etDiscount.setText("0");
							etDiscount.setSelection(etDiscount.length());
						} else if (getString(R.string.member_discount).equals(text)) {

						} else {
							// The add_member_discount suffix is stripped before parsing. Example:
							// previous text "85", typing "850" parses to 850, which is above 100,
							// so the field is reset to "85" and the range toast is shown.
							String text2 = text;
							if (text.contains(getString(R.string.add_member_discount))) {
								text2 = text.replace(getString(R.string.add_member_discount), "");
							}

							if (Double.parseDouble(text2) < 0
									|| Double.parseDouble(text2) > 100) {
								etDiscount.setText(discount);
								etDiscount.setSelection(etDiscount.length());
								ToastHelper.showMsg(
										MemberHardcardDetailsActivity.this
												.getApplicationContext(),
										"请输入0——100之间的数字", false);
							}
						}
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every change, including setText calls, so discount always holds the
				// text from just before the current edit.
				discount = s + "";
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etMemo = (EditText) findViewById(R.id.details_txt_memos);
		remarkName = (EditText) findViewById(R.id.details_member_details_remark_name);
		iv_usericon = (ImageView) findViewById(R.id.iv_usericon);
		iv_usericon.setOnClickListener(this);
		qrImageView = (ImageView) findViewById(R.id.details_imageView_qr);
		qrImageView.setOnClickListener(this);
		// Inflated once; preparePupWindow later finds the group list, the header button and the
		// two text rows inside it.
		popupView = LayoutInflater.from(this).inflate(
				R.layout.member_popwindow_list, null);
		popWindow = new PopWindow(this);
		popWindow.setView(popupView);
		popWindow.popExample();
		setVisibility();
	}

	/**
	 * Reads the access settings stored in shared preferences; if none are stored, the recharge and
	 * expense buttons keep whatever visibility the layout gives them.
	 */
	private void setVisibility() {
		AclResp aclResp = SharePreferenceHelper.GetAcl(getApplicationContext());
		if (aclResp != null) {
			if ("0".equals(aclResp.getEnablepay())) { // 未开通小POS交易
				// 如果未开通，将充值和消费选项hide掉
				btnExpense.setVisibility(View.GONE);
				btnRecharge.setVisibility(View.GONE);
			} else {
				btnExpense.setVisibility(View.VISIBLE);
				btnRecharge.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses the in-process LocalBroadcastManager, and onDestroy unregisters the receiver.
	 */
	private void registerNotice() {

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B7");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B7")) {
					// Reacts only while ScreenManager reports this activity as the current one and
					// only when the broadcast's tcid matches this member's tcid, ignoring case.
					if (ScreenManager.getScreenManager().currentActivity()
							.equals(MemberHardcardDetailsActivity.this)) {
						if (intent != null && intent.getExtras() != null) {
							String tcid = intent.getExtras().getString("tcid");
							Log.e(TAG, "catch card quit in notice:" + tcid);
							if (tcid != null
									&& memberResp != null
									&& tcid.equalsIgnoreCase(memberResp
											.getTcid() + "")) {
								// The large QR dialog is dismissed before finishing so it does not
								// outlive the activity.
								if (largeDialog != null
										&& largeDialog.isShowing()) {
									largeDialog.dismiss();
								}
								ToastHelper
										.showMsg(
												MemberHardcardDetailsActivity.this,
												getResources()
														.getString(
																R.string.member_receiptcard_succeed),
												false);
								// Result code 1 equals Activity.RESULT_FIRST_USER and tells the
								// caller that the screen closed because of this broadcast.
								MemberHardcardDetailsActivity.this.setResult(1);
								finish();
							}
						}
					}
				}
			}

		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * Masking applies only when the stored privacy settings have both isopenpsw and isshowphone
	 * set to "1"; otherwise both views show the number unchanged.
	 */
	private void showPhone(String phone) {
		PrivacyResp privacyResp = SharePreferenceHelper
				.GetPrivacyResp(getApplicationContext());
		String isprivaty_Phone = phone;
		// With privacy on, digits 4 to 7 of a number of at least 7 characters are masked, e.g.
		// 13812345678 becomes 138****5678. Only txtPhone receives the masked text; etPhone holds
		// the full number, and callMember dials the member's stored mobile.
		if (privacyResp.getIsopenpsw().equalsIgnoreCase("1")
				&& privacyResp.getIsshowphone().equalsIgnoreCase("1")) {
			// For exactly 7 characters the tail is empty: "1234567" gives "123" + "****" + "" =
			// "123****".
			if (phone.length() >= 7) {
				isprivaty_Phone = phone.substring(0, 3) + "****"
						+ phone.substring(7, phone.length());
			}else{
				isprivaty_Phone = phone;
			}
		}
		// etPhone is the field updateMemberMemo reads, so edits start from the real number, not
		// the masked one.
		etPhone.setText(phone);
		txtPhone.setText(isprivaty_Phone);
	}

	/**
	 * Fills the views only when a member was loaded, but registers the layout listener in every
	 * case, so the popup is still prepared.
	 */
	private void prepareData() {
		if (memberResp != null) {
			// The camera target file path is fixed once per screen, using a timestamped name, and
			// kept across recreation; the camera, crop and save steps all write to this one _path.
			if (_path == null)
				_path = Environment.getExternalStorageDirectory()
						+ getResources().getString(R.string.dcim_path)
						+ getPhotoFileName();
			imageDialogHelper = new ImageDialogHelper(this, _path);
			Log.e("path:", _path);

			// Display.getWidth and getHeight give the full screen size in pixels; only height is
			// used later, halved for the popup.
			Display display = getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			width = display.getWidth();

			// Loading, empty and failed images all fall back to the blank drawable, and results
			// are cached in memory and on disc for the inherited imageLoader.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.blank)
					.showImageForEmptyUri(R.drawable.blank)
					.showImageOnFail(R.drawable.blank).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true).build();
			Log.e(TAG, "user_icon_url = " + memberResp.getUsericon());
			// Only a value StringUtils accepts as an image URL is loaded; anything else leaves the
			// blank drawable as the background.
			if (StringUtils.isImageUrl(memberResp.getUsericon())) {
				imageLoader.displayImage(memberResp.getUsericon(),
						iv_usericon, options);
			} else {
				iv_usericon.setBackgroundResource(R.drawable.blank);
			}

			txtName.setText(memberResp.getClientname());

			etCredits.setText(memberResp.getPoints());
			// The amount string is parsed as a float to colour the balance: "-12.50" is shown in
			// red, "0" and positive values in black.
			if (Float.valueOf(memberResp.getAmounts()) < 0) {
				etBalance.setTextColor(Color.RED);
			} else {
				etBalance.setTextColor(Color.BLACK);
			}
			etBalance.setText(memberResp.getAmounts());

			// The tcid and bid are built into the QR payload and drawn at 350 x 350; tapping the
			// image opens popupLargeQR with the same payload.
			String tid = "" + memberResp.getTcid();
			String bid = "" + memberResp.getBid();

			if (tid != null) {
				String text = "http://www.qrmember.example/?F=" + tid + "&I=" + bid;
				generateCode(text);
			}

			dataSetView();

		}
		// The anchor layout has no width before layout, so setup waits for the first global layout
		// and removes the listener at once so the popup is prepared only one time.
		ViewTreeObserver vto = layout_above_popwindow.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				layout_above_popwindow.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				popupWindowWidth = layout_above_popwindow.getWidth();
				preparePupWindow();
				Log.e(TAG, " popupWindowWidth = " + popupWindowWidth);
			}
		});
	}

	/**
	 * Copies memberResp into the editable fields; backClicked also calls it to throw away unsaved
	 * edits.
	 */
	private void dataSetView() {

		remarkName.setText(memberResp.getMemoname());
		// Gender "2" is shown as woman; every other value, including null, is shown as man.
		etGender
				.setText("2".equals(memberResp.getGender()) ? getResources()
						.getString(R.string.sex_woman) : getResources()
						.getString(R.string.sex_man));
		etBirthday.setText(memberResp.getBirthday());
		Log.e(TAG, "gender = " + memberResp.getGender() + ", birthday = "
				+ memberResp.getBirthday());

		// Marks the stored tag as the selected key so the popup's checkboxes and a later save
		// start from the member's current group.
		setSelectGroup(memberResp.getTag());
		oldGroupName = MemberGroupHelper.getGroupName(memberResp.getTag() + "");
		etGroup.setText(oldGroupName);
		btnSelectGroup.setText(oldGroupName);

		// A stored discount of "0" leaves the field untouched here. Values of 100 or more, or 0 or
		// less, show the member_discount label, and anything else is divided by 10 with the suffix
		// added, e.g. "85" shows as 8.5 plus add_member_discount.
		if (!memberResp.getDiscounts().trim().equalsIgnoreCase("0")) {
			if ((Double.parseDouble(memberResp.getDiscounts()) >= 100)) {
				etDiscount.setText(getResources().getString(
						R.string.member_discount));
			} else if ((Double.parseDouble(memberResp.getDiscounts()) <= 0)) {
				etDiscount.setText(getResources().getString(
						R.string.member_discount));
			} else {
				System.out.println("-------->>" + memberResp.getDiscounts());
				etDiscount.setText(""
						+ (Float.parseFloat(memberResp.getDiscounts()) / 10)
						+ getResources().getString(
								R.string.add_member_discount));
			}
		}

		// set phone
		showPhone(memberResp.getMobile());
		// Card number and memo are shown as stored, with no formatting.
		etCardNo.setText(memberResp.getOldcardno());

		etMemo.setText(memberResp.getBizmemo());
	}

	/**
	 * The popup is as wide as layout_above_popwindow and half the screen tall; its dismiss
	 * listener hides the mask however the popup is closed.
	 */
	private void preparePupWindow() {
		popWindow.preparePopupWindow(popupWindowWidth, height / 2, true);
		popWindow.getPopupWindow().setAnimationStyle(1);
		popWindow.getPopupWindow().setOnDismissListener(
				new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						layout_masking.setVisibility(View.GONE);
					}
				});

		tv_1 = (TextView) popupView.findViewById(R.id.textView1);
		tv_1.setVisibility(View.VISIBLE);
		tv_2 = (TextView) popupView.findViewById(R.id.textView2);
		tv_2.setVisibility(View.VISIBLE);

		// 点基本信息设置分组的弹出框
		btnMemberAll = (Button) popWindow.getView().findViewById(
				R.id.button_member_all);
		// The header button starts with the member's current group name and only closes the popup
		// when tapped.
		btnMemberAll.setText(oldGroupName);

		btnMemberAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		ListView list_dialog = (ListView) popWindow.getView().findViewById(
				R.id.member_grouplist);
		// The first entry of the group list is removed before display, so list positions start
		// from the entry after it, and the click handler stores those positions directly as
		// selectGroupState keys.
		List<Map<String, Object>> datas = MemberGroupHelper
				.memberGroup(getApplicationContext());
		datas.remove(0);
		popadapter = new SelectGroupAdapter(this, datas);
		list_dialog.setAdapter(popadapter);

		list_dialog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Selection is kept by list position; notifyDataSetChanged redraws the checkboxes,
				// and the tapped row's label is copied to the popup header, the group button and
				// etGroup.
				setSelectGroup(arg2);
				popadapter.notifyDataSetChanged();
				TextView textView = (TextView) arg1
						.findViewById(R.id.textView1);
				btnMemberAll.setText(textView.getText());
				btnSelectGroup.setText(textView.getText());
				etGroup.setText(textView.getText());
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each row is built from a map whose "memberGroup" value is the label and whose "memberImage"
	 * value is a drawable resource id; the checkbox state comes from selectGroupState, keyed by
	 * the row position.
	 */
	private class SelectGroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> data;

		public SelectGroupAdapter(Context context, List<Map<String, Object>> data) {
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = data.get(position);

			// Recycled rows keep their ViewHolder in the view tag, so the child views are looked
			// up only when a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.member_spiner, parent,
						false);
				holder.tv_group_name = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.iv_group_img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.cb_group_sel = (CheckBox) convertView
						.findViewById(R.id.cb_group_sel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (map != null) {
				holder.tv_group_name.setText(map.get("memberGroup").toString());
				holder.iv_group_img.setBackgroundResource((Integer) map
						.get("memberImage"));
				// selectGroupState.get unboxes a Boolean; setSelectGroup fills keys 0 to 6, which
				// covers lists of up to seven rows.
				holder.cb_group_sel.setChecked(selectGroupState.get(position));
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_group_name;
			ImageView iv_group_img;
			CheckBox cb_group_sel;
		}
	}

	/**
	 * The quoted IMG is a literal, so names follow IMG_ then yyyyMMdd_HHmmss then .jpg, taken from
	 * the current time.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * If encoding throws WriterException the stack trace is printed and the image view keeps its
	 * current content.
	 */
	private void generateCode(String text) {
		Bitmap qrBitmap = null;
		try {
			qrBitmap = EncodingHandler.createQRCode(text, 350, 350);// 生成二维码图片
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (qrBitmap != null) {
			qrImageView.setImageBitmap(qrBitmap);
		}
	}

	/**
	 * A null mobile is treated as empty, and a blank number shows the nocall toast instead of
	 * dialing.
	 */
	private void callMember() {
		if (memberResp != null) {
			String mobile = memberResp.getMobile() == null ? "" : memberResp.getMobile();
			if (mobile.trim().length() == 0) {
				ToastHelper.showMsg(this,
						getResources().getString(R.string.nocall), false);
			} else {
				PhoneCallHelper.makePhoneCall(mobile, this);
			}

		}
	}

	/**
	 * Decodes the camera file at full size (inSampleSize 1), saves it back to _path and records
	 * the result in savePath, which the next save uploads; it is called only from
	 * onRestoreInstanceState.
	 */
	private void onPhotoTaken() {
		_taken = true;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		Bitmap bitmap = BitmapFactory.decodeFile(_path, options);

		savePath = FileUtil.saveBitmap2file(bitmap, _path);

		iv_usericon.setImageBitmap(bitmap);
		Log.e(TAG, "Save path:" + savePath);
	}

	/**
	 * Tries the file path of the returned Uri first and falls back to the "data" bitmap extra;
	 * when a bitmap is found it is shown and saved to _path, and savePath is updated for the next
	 * upload.
	 */
	private void afterPictureCrop(Intent data) {
		Uri photoUri = data.getData();
		Log.e(TAG, "photo uri:" + photoUri);
		Bitmap bitmap = null;
		if (photoUri != null) {
			bitmap = BitmapFactory.decodeFile(photoUri.getPath());
		}
		if (bitmap == null) {
			Bundle extra = data.getExtras();
			if (extra != null) {
				bitmap = (Bitmap) extra.get("data");
				Log.e(TAG, "photo:" + bitmap);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream);
				}
			}
		}
		// When neither source yields a bitmap, only the empty-picture toast is shown and savePath
		// keeps its earlier value.
		if (bitmap == null) {
			ToastHelper.showMsg(this, "图片为空！", false);
		} else {
			Log.e(TAG, "image select _path:" + _path);
			iv_usericon.setImageBitmap(bitmap);
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
			Log.e(TAG, "image select path:" + savePath);
		}
	}

	/**
	 * The large dialog is built and its QR code drawn at QRImageWidth only on the first call;
	 * later calls show the same dialog again, and tapping the image dismisses it.
	 */
	private void popupLargeQR() {
		if (memberResp != null) {
			String tid = "" + memberResp.getTcid();
			String bid = "" + memberResp.getBid();
			if (tid != null) {
				String text = "http://www.qrmember.example/?F=" + tid + "&I=" + bid;
				if (largeDialog == null) {
					Log.e("fake member", "show first");
					largeDialog = new QRDialog(this, R.style.qr_dialog);
					largeDialog.show();
					ImageView imageView = (ImageView) largeDialog
							.findViewById(R.id.qrimg);
					Bitmap qrBitmap = null;
					try {
						qrBitmap = EncodingHandler.createQRCode(text,
								largeDialog.QRImageWidth,
								largeDialog.QRImageWidth);// 生成二维码图片
					} catch (WriterException e1) {
						e1.printStackTrace();
					}
					if (qrBitmap != null) {
						imageView.setImageBitmap(qrBitmap);
					}
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							largeDialog.dismiss();
						}
					});
				} else {
					Log.e("fake member", "show again");
					largeDialog.show();
				}
			}
		}

	}

	/*
	 * 获取选中的分组
	 */
	private int getSelectGroup() {
		// Checks key 0 first and then keys 1 to 6, and returns the first key whose state is true,
		// which is the lowest selected key; if none is true it returns 0. Example: after
		// setSelectGroup(3) the loop skips 0, 1 and 2 and returns 3.
		for (int i = -1; i < 7; i++) {
			if (i != 0) {
				if (i == -1) {
					if (selectGroupState.get(0)) {
						return 0;
					}
				} else {
					if (selectGroupState.get(i)) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Maps group keys 0 to 6 to their checked state; after setSelectGroup exactly one key is true,
	 * or none when the key was outside 0 to 6.
	 */
	private HashMap<Integer, Boolean> selectGroupState = new HashMap<Integer, Boolean>();

	/*
	 * 对分组状态进行修改
	 */
	private void setSelectGroup(Integer key) {
		// Writes all seven keys on each call, so any earlier selection is cleared. The Integer key
		// is unboxed for the comparison; setSelectGroup(4) leaves only key 4 true, and a key of 9
		// leaves all false, so getSelectGroup then returns 0.
		for (int i = 0; i < 7; i++) {
			if (key != i) {
				selectGroupState.put(i, false);
			} else {
				selectGroupState.put(i, true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_group:
			// The group button toggles the popup, and the mask follows the popup's visibility.
			if (popWindow.getPopupWindow().isShowing()) {
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			} else {
				popWindow.popupWindwShowing(layout_above_popwindow);
				layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.details_setting_info_btnBack:
			onBackPressed();
			break;
		case R.id.details_btn_update:
			// While the button shows the btn_compile text, tapping enters edit mode; with any
			// other text, tapping saves.
			if (getResources().getString(R.string.btn_compile).equals(
					btnUpdate.getText().toString()))
				setEditView(true);
			else
				updateMemberMemo();
			break;
		case R.id.iv_usericon:
			// In view mode the icon opens the zoom screen with usericon, or iconurl when usericon
			// is not an image URL, and does nothing when neither is. In edit mode it opens the
			// photo choice dialog.
			if (btnUpdate.getText().toString()
					.equals(getResources().getString(R.string.btn_compile))) {
				Intent intent = new Intent(this, ImageViewZoomActivity.class);
				if (StringUtils.isImageUrl(memberResp.getUsericon())) {
					intent.putExtra("imageurl", memberResp.getUsericon());
					startActivity(intent);
				} else if (StringUtils.isImageUrl(memberResp.getIconurl())) {
					intent.putExtra("imageurl", memberResp.getIconurl());
					startActivity(intent);
				}
			} else {
				imageDialogHelper.popupSectionDialog();
			}

			break;
		case R.id.details_btn_call:
			callMember();
			break;
		case R.id.details_btn_send:
			if (memberResp != null) {
				Intent intent = new Intent(this, SendSmsActivity.class);
				intent.putExtra("tcid", "" + memberResp.getTcid());
				startActivity(intent);
			}
			break;
		case R.id.details_member_details_gender_edit:
			setGender();
			break;

		case R.id.details_member_details_birthday_edit:
			setBirthday();
			break;

		case R.id.details_member_hardcard_btn_expense:
			if (memberResp != null) {
				MobclickAgent.onEvent(getApplicationContext(),
						"memberMg_member_detail-consume");
				// All four transaction screens get the raw tcid extra and return with request code
				// 1, which makes onActivityResult reload the member.
				intent = new Intent(this, MemberDetailsExpenseActivity.class);
				intent.putExtra("tcid", tcid);
				startActivityForResult(intent, INTENT_ACTION_OPEN_EXPENBSE);
			}
			break;
		case R.id.details_member_hardcard_btn_recharge:
			if (memberResp != null) {
				MobclickAgent.onEvent(getApplicationContext(),
						"memberMg_member_detail-addMoney");
				intent = new Intent(this, MemberDetailsRechargeActivity.class);
				intent.putExtra("tcid", tcid);
				startActivityForResult(intent, INTENT_ACTION_OPEN_RECHARGE);
			}
			break;
		case R.id.details_member_hardcard_btn_record:
			if (memberResp != null) {
				MobclickAgent.onEvent(getApplicationContext(),
						"memberMg_member_detail-consmeLog");
				intent = new Intent(this, MemberDetailsTransactionActivity.class);
				intent.putExtra("tcid", tcid);
				startActivityForResult(intent, INTENT_ACTION_OPEN_TRANSACTION);
			}
			break;
		case R.id.member_hardcard_btn_points_record:
			if (memberResp != null) {
				MobclickAgent.onEvent(getApplicationContext(),
						"memberMg_member_detail-pointsLog");
				intent = new Intent(this,
						MemberDetailsPointsTransactionActivity.class);
				intent.putExtra("tcid", tcid);
				startActivityForResult(intent,
						INTENT_ACTION_OPEN_POINT_TRANSACTION);
			}
			break;

		case R.id.details_member_hardcard_btn_delete:
			// The delete button is visible only in edit mode; deletion starts only after the
			// positive button is pressed.
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.isdelete) + "?")
					.setPositiveButton(
							getResources().getString(R.string.vision_sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									deleteMember();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.vision_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).create();
			alertDialog.show();
			break;
		case R.id.details_imageView_qr:
			popupLargeQR();
			break;
		}
	}

	/**
	 * Opens a date picker at the stored birthday, or at today when none is stored. The stored
	 * value is split on "-" and the month reduced by one because Calendar months start at 0:
	 * "1990-05-17" opens at year 1990, month 4, day 17. The picker starts from memberResp, not
	 * from an unsaved choice already in the field.
	 */
	private void setBirthday() {
		int YEAR = 0;
		int MONTH = 0;
		int DAY = 0;
		final Calendar calendar = Calendar.getInstance();
		if (memberResp.getBirthday().trim() != null
				&& memberResp.getBirthday().trim().length() > 0) {
			Log.e("Birthday", memberResp.getBirthday());
			String[] data = memberResp.getBirthday().split("-");
			if (data != null && data.length > 0) {
				YEAR = Integer.parseInt(data[0]);
				MONTH = Integer.parseInt(data[1]) - 1;
				DAY = Integer.parseInt(data[2]);
			}
		} else {
			YEAR = calendar.get(Calendar.YEAR);
			MONTH = calendar.get(Calendar.MONTH);
			DAY = calendar.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Only the field changes here; memberResp gets the new birthday after a
						// successful save.
						updateDate(calendar);
					}
				}, YEAR, MONTH, DAY);
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();
	}

	/**
	 * Writes the date back in the same yyyy-MM-dd form setBirthday parses, so monthOfYear 4
	 * becomes "05".
	 */
	private void updateDate(Calendar cal) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		etBirthday.setText(df.format(cal.getTime()));
	}

	/**
	 * Preselects man (0) or woman (1) from the field's text, with 0 for any other text; a choice
	 * replaces the field text and closes the dialog.
	 */
	private void setGender() {
		int index = 0;
		if (etGender.getText().toString().trim() != null
				&& etGender.getText().toString().trim()
						.equals(getResources().getString(R.string.sex_man))) {
			index = 0;
		} else if (etGender.getText().toString().trim() != null
				&& etGender.getText().toString().trim()
						.equals(getResources().getString(R.string.sex_woman))) {
			index = 1;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] genders = new String[] {
				getResources().getString(R.string.sex_man),
				getResources().getString(R.string.sex_woman) };
		builder.setSingleChoiceItems(genders, index,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							etGender.setText(getResources().getString(
									R.string.sex_man));
							break;
						case 1:
							etGender.setText(getResources().getString(
									R.string.sex_woman));
							break;
						}
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Edit mode (b true) shows the stored discount as a raw number, e.g. "85" as "85.0", and "0"
	 * for zero or out-of-range values. View mode shows 8.5 plus the suffix, or the member_discount
	 * label. Edit mode also shows the phone row, group selector and delete button and hides the
	 * button groups and QR code; view mode does the reverse.
	 */
	private void setEditView(boolean b) {
		// The discount field can take focus only in edit mode, which is what lets the text
		// watcher's focus check pass.
		etDiscount.setFocusable(b);
		etDiscount.setFocusableInTouchMode(true);
		if (b) {
			btnBack.setText(getResources().getString(R.string.vision_cancel));
			btnUpdate.setText(getResources().getString(R.string.member_btn_save));
			txtPhone.setVisibility(View.INVISIBLE);
			etGender.setBackgroundResource(R.drawable.cell_bg_edit);
			etBirthday.setBackgroundResource(R.drawable.cell_bg_edit);

			etCredits.setBackgroundResource(R.drawable.input_unedit_bg);
			etBalance.setBackgroundResource(R.drawable.input_unedit_bg);
			etDiscount.setBackgroundResource(R.drawable.cell_bg_edit);

			if (memberResp.getDiscounts().trim().equalsIgnoreCase("0")) {
				etDiscount.setText("0");
			} else if ((Double.parseDouble(memberResp.getDiscounts()) >= 100)) {
				etDiscount.setText("0");
			} else if ((Double.parseDouble(memberResp.getDiscounts()) <= 0)) {
				etDiscount.setText("0");
			} else {
				etDiscount.setText(Float.parseFloat(memberResp.getDiscounts())
						+ "");
			}

			etCardNo.setBackgroundResource(R.drawable.cell_bg_edit);
			etMemo.setBackgroundResource(R.drawable.cell_bg_edit);
			remarkName.setBackgroundResource(R.drawable.cell_bg_edit);
			layout_btn_group.setVisibility(View.GONE);
			layout_btn_group2.setVisibility(View.GONE);
			layout_select_group_txt.setVisibility(View.GONE);
			layout_phone_edit.setVisibility(View.VISIBLE);
			relativeLayout_select_group.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			qrcode_layout.setVisibility(View.GONE);
		} else {
			new inputMethodHelper().inputMethod(this);
			btnBack.setText(getResources().getString(
					R.string.account_reg_btn_left));
			btnUpdate.setText(getResources().getString(R.string.btn_compile));
			txtPhone.setVisibility(View.VISIBLE);

			if (memberResp.getDiscounts().trim().equalsIgnoreCase("0")) {
				etDiscount.setText(getResources().getString(
						R.string.member_discount));
			} else if ((Double.parseDouble(memberResp.getDiscounts()) >= 100)) {
				etDiscount.setText(getResources().getString(
						R.string.member_discount));
			} else if ((Double.parseDouble(memberResp.getDiscounts()) <= 0)) {
				etDiscount.setText(getResources().getString(
						R.string.member_discount));
			} else {
				etDiscount.setText(""
						+ (Float.parseFloat(memberResp.getDiscounts()) / 10)
						+ getResources().getString(
								R.string.add_member_discount));
			}

			etGender.setBackgroundResource(R.color.bg);
			etBirthday.setBackgroundResource(R.color.bg);
			etCredits.setBackgroundResource(R.color.bg);
			etBalance.setBackgroundResource(R.color.bg);
			etDiscount.setBackgroundResource(R.color.bg);
			etCardNo.setBackgroundResource(R.color.bg);
			etMemo.setBackgroundResource(R.color.bg);
			remarkName.setBackgroundResource(R.color.bg);
			layout_btn_group.setVisibility(View.VISIBLE);
			layout_btn_group2.setVisibility(View.VISIBLE);
			layout_select_group_txt.setVisibility(View.VISIBLE);
			layout_phone_edit.setVisibility(View.GONE);
			relativeLayout_select_group.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			qrcode_layout.setVisibility(View.VISIBLE);
		}
		// The icon and the call and send buttons stay enabled in both modes.
		iv_usericon.setClickable(true);
		btnCall.setEnabled(true);
		btnSend.setEnabled(true);
		// Gender, birthday, discount, card number, memo and remark name accept input only in edit
		// mode; credits and balance are never enabled here.
		etGender.setEnabled(b);
		etBirthday.setEnabled(b);
		etDiscount.setEnabled(b);
		etCardNo.setEnabled(b);
		etMemo.setEnabled(b);
		remarkName.setEnabled(b);
	}

	/**
	 * Asks the server to delete this member with type "2" while the loading view is shown. On
	 * success the caller gets result code 3 with deleteID and memberType "2"; on failure the
	 * screen stays open and shows the server message.
	 */
	private void deleteMember() {
		showLoading(getResources().getString(R.string.processing));
		if (memberService == null)
			memberService = new MemberService(getApplicationContext());
		memberService.deleteMember("" + memberResp.getTcid(), "2",
				new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						hideLoading();
						MobclickAgent.onEvent(getApplicationContext(),
								"memberMg_member_detail-delete");
						ToastHelper.showMsg(MemberHardcardDetailsActivity.this,
								succString, false);
						Intent intent = new Intent();
						intent.putExtra("deleteID", memberResp.getTcid());
						intent.putExtra("memberType", "2");
						setResult(3, intent);
						finish();
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						Log.d("hardcard_delete", "fail");
						ToastHelper.showMsg(MemberHardcardDetailsActivity.this,
								failString, true);
					}
				});
	}

	/**
	 * Collects the edited fields and sends them with savePath (empty when no photo was saved) to
	 * updateTempMember. A blank phone or blank discount stops with a toast before any request.
	 * Gender is sent as "2" for woman and "1" otherwise.
	 */
	private void updateMemberMemo() {
		if (memberResp != null) {
			final String tcid = "" + memberResp.getTcid();

			int tag = 0;
			// Group key 0 is sent as tag -1; any other selected key is sent as-is.
			if (getSelectGroup() == 0) {
				tag = -1;
			} else {
				tag = getSelectGroup();
			}

			final String gender;
			if (getResources().getString(R.string.sex_woman).equals(
					etGender.getText().toString())) {
				gender = "2";
			} else {
				gender = "1";
			}

			final String birthday = etBirthday.getText().toString();
			Log.i(TAG, "gender = " + gender + ", birthday = " + birthday);

			final String memo = etMemo.getText().toString();
			final String mobiletxt = etPhone.getText().toString();
			final String memoname = remarkName.getText().toString();
			final String oldcardno = etCardNo.getText().toString();
			final String discount = etDiscount.getText().toString();

			if (mobiletxt.trim().length() == 0) {
				ToastHelper.showMsg(this,
						getResources().getString(R.string.input_call), false);
			} else {
				final String mobile = StringUtils.trimPhone(mobiletxt);
				if (discount.trim().length() == 0) {
					ToastHelper
							.showMsg(
									this,
									getResources().getString(
											R.string.add_new_member_discount_hint),
									false);
				} else {
					if (memberService == null)
						memberService = new MemberService(getApplicationContext());
					showLoading(getResources()
							.getString(R.string.issubmitted));

					// Final copies let the anonymous listener write the group and gender into
					// memberResp when the server answers.
					final int i1 = tag;
					final String s1 = gender;
					memberService.updateTempMember(savePath, tag + "", mobile,
							oldcardno, discount, memo, tcid, gender, birthday,
							memoname, new GetTwoRecordListener<String>() {
								@Override
								public void onFinish(String usericon,
										String clientname) {
									MobclickAgent.onEvent(getApplicationContext(),
											"memberMg_member_detail-edit-save");
									// The saved number goes straight into txtPhone, without the
									// privacy masking showPhone applies.
									txtPhone.setText(mobile);
									etCardNo.setText(oldcardno);
									memberResp.setTag(i1);
									memberResp.setMobile(mobile);
									memberResp.setGender(s1);
									memberResp.setBirthday(birthday);
									// The discount is stored exactly as typed in edit mode, e.g.
									// "85.0", and setEditView(false) below renders it from that
									// value.
									memberResp.setDiscounts(discount);
									memberResp.setOldcardno(oldcardno);
									memberResp.setBizmemo(memo);
									memberResp.setMemoname(memoname);
									// The server's icon URL and client name replace local values
									// only when non-empty.
									if (StringUtils.isNotEmpty(usericon)) {
										memberResp.setUsericon(usericon);
									}
									if (StringUtils.isNotEmpty(clientname)) {
										txtName.setText(clientname);
										memberResp.setClientname(clientname);
									}

									// The pinyin letter is recomputed from the first character of
									// the possibly updated client name.
									memberResp.setPinyin(new ChineseToLetter()
											.String2Alpha(memberResp.getClientname()
													.subSequence(0, 1).charAt(0)
													+ ""));

									// The database is written first, then view mode is restored
									// from the updated memberResp; isTransacation makes the next
									// back press return RESULT_OK.
									updateDB();
									setEditView(false);
									isTransacation = true;
									hideLoading();
									ToastHelper
											.showMsg(
													MemberHardcardDetailsActivity.this,
													getResources()
															.getString(
																	R.string.update_detail_succeed),
													false);
								}

								@Override
								public void onFailed(String Message) {
									hideLoading();
									ToastHelper.showMsg(
											MemberHardcardDetailsActivity.this,
											Message, false);
								}
							});
				}
			}

		}
	}

	/**
	 * Writes the whole memberResp to the local store, creating MemberBLL on demand.
	 */
	private void updateDB() {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		memberBLL.updateMember(memberResp);
	}

	/**
	 * Request code 1 (every transaction screen) with RESULT_OK reloads the member from the local
	 * store and refreshes balance, raw discount and credits. Code 2 handles a newly picked or
	 * taken photo, and CROP_PICTURE handles the cropped result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				isTransacation = true;
				if (memberBLL == null) {
					memberBLL = new MemberBLL(getApplicationContext());
				}
				memberResp = memberBLL.getHardMemberDetail(tcid);
				if (memberResp != null) {
					if (Float.valueOf(memberResp.getAmounts()) < 0) {
						etBalance.setTextColor(Color.RED);
					} else {
						etBalance.setTextColor(Color.BLACK);
					}
					etBalance.setText(memberResp.getAmounts());
					etDiscount.setText(memberResp.getDiscounts());
					etCredits.setText(memberResp.getPoints());
				}

			}
		} else if (requestCode == 2) {
			Uri uri;
			switch (resultCode) {
			case Activity.RESULT_OK:
				Log.i(TAG, "User choose");
				// chosen from the album
				if (imageDialogHelper.isAlbum() && data != null) {
					uri = data.getData();
				} else {
					// choose from camera, image file should exist.
					File file = new File(_path);
					uri = Uri.fromFile(file);
				}

				if (uri != null) {
					ContentResolver cr = this.getContentResolver();
					// The full bitmap is decoded only to measure it; an IOException is ignored and
					// the earlier sizes are used.
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr,
								uri);
						nativeWidth = bitmap.getWidth();
						nativeHeight = bitmap.getHeight();
					} catch (IOException e) {
					}
					// Either side above 500 pixels asks for a 500 x 500 crop, anything smaller for
					// 200 x 200: 1200 x 900 crops to 500, 300 x 200 to 200.
					if (nativeWidth > 500 || nativeHeight > 500) {
						imageDialogHelper.cropImage(uri, 500, 500, CROP_PICTURE);
					} else {
						imageDialogHelper.cropImage(uri, 200, 200, CROP_PICTURE);
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				Log.i(TAG, "User cancelled");
				break;
			}
		} else if (requestCode == CROP_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				Log.e(TAG, "choose crop");
				if (data != null) {
					afterPictureCrop(data);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.e(TAG, "cancel crop");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set after a transaction screen returns RESULT_OK or after a successful save; backClicked
	 * turns it into RESULT_OK for the caller.
	 */
	private Boolean isTransacation = false;
	/**
	 * Empty until a photo has been saved; updateTempMember receives whatever path is current.
	 */
	private String savePath = "";

	/**
	 * Coming back from the photo picker or the cropper clears the helper's matching flag and sets
	 * the inherited isBackIntoTheFrontDesk to false; at most one of the two flags is cleared on
	 * each resume.
	 */
	@Override
	protected void onResume() {
		if (imageDialogHelper.isSelectPhoto()) {
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		} else if (imageDialogHelper.isCropPhoto()) {
			imageDialogHelper.setCropPhoto(false);
			isBackIntoTheFrontDesk = false;
		}

		super.onResume();
	}

	/**
	 * Unregisters the receiver from registerNotice, skipping this when onCreate never registered
	 * it.
	 */
	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	void reloadData() {

	}

	/**
	 * While a request is loading, back only hides the loading view and cancels the member service
	 * request. When the update button shows the button_save text, back refills the fields from
	 * memberResp, returns to view mode and sets isBackAllowed false. Otherwise back is allowed,
	 * with RESULT_OK if anything changed and RESULT_CANCELED if not.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (memberService != null)
				memberService.cancel();
			return;
		}
		if (btnUpdate.getText().toString()
				.equals(getResources().getString(R.string.button_save))) {
			dataSetView();
			setEditView(false);
			isBackAllowed = false;
		} else {
			isBackAllowed = true;
			if (isTransacation) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		}

	}

	/**
	 * Keeps the photo flag and the camera file path so a recreated screen can find the picture
	 * taken before it was destroyed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(PHOTO_TAKEN, _taken);
		outState.putString(PHOTO_PATH, _path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState()");
		// If the activity was recreated while the camera was open, the saved flag makes it reload
		// the photo from _path. _path is restored in onCreate before this runs, so it points at
		// the file the camera used.
		if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {
			onPhotoTaken();
		}
	}

}
