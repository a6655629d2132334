/*
 * Shows the signed-in admin's and shop's profile, read from shared preferences, and lets the user
 * switch into edit mode, submit changes, choose a map location and replace the shop logo. Edit
 * mode is not stored in a field; it is read back from the submit button's text in onClick and
 * backClicked. Lat and Lon are filled from the stored shop, replaced by the map screen's result,
 * and sent by submitData. For the logo, the photo chooser result (request code 2) leads to a crop
 * (CROP_PICTURE), then submitLogo writes the bitmap to _path and uploads it.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.ShopUpdateRequest;
import com.fennonor.app.helper.FileUtil;
import com.fennonor.app.helper.ImageDialogHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreBizInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = MoreBizInfoActivity.class.getSimpleName();
	private TextView tvEmail, tvShopName, tvShopTel, tvShopAddr, tv_prompt;
	private TextView tv_map_marker;
	private ImageView setting_info_photo;
	private Button btnBack, btnSubmit, btnMap;
	private TextView tvBalance;

	private EditText txtRealName, txtMobile, txtEmail, txtIdentityNo,
			txtShopName, txtShopAddr, txtShopWebsite, txtShopTel, txtShopBizNo,
			txtShopIntro;

	/**
	 * Loaded from shared preferences in prepareData only when still null; shop is also written
	 * back after a successful logo upload.
	 */
	private Admin admin;
	private Shop shop;
	/**
	 * Created once and reused, so each submission overwrites every field it sets on the same
	 * request object.
	 */
	private ShopUpdateRequest shopInfo;
	private AccountService accountService;

	/**
	 * Bundle keys used by onSaveInstanceState, onCreate and onRestoreInstanceState.
	 */
	protected static final String PHOTO_TAKEN = "photo_taken";
	private static final String PHOTO_PATH = "photo_path";
	/**
	 * Path returned by FileUtil.saveBitmap2file; it stays empty until a bitmap has been saved, and
	 * submitLogo uploads from it.
	 */
	private String savePath = "";
	protected String _path;
	protected boolean _taken;

	/***
	 * 发送商户信息保存成功的广播
	 */
	private LocalBroadcastManager mLocalBroadcastManager;

	// 定义位置
	private double Lat = 40.128181;
	/**
	 * Defaults, restored in prepareData when the stored coordinate is empty or not positive;
	 * submitData sends whichever values are current.
	 */
	private double Lon = 116.009533;

	private DisplayImageOptions options;
	private ImageDialogHelper imageDialogHelper;
	/**
	 * Request code for the crop screen; it differs from 1 (map) and 2 (photo chooser), which lets
	 * onActivityResult tell the three results apart.
	 */
	protected static int CROP_PICTURE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_biz_info);

		// _path must be restored before prepareData runs, because prepareData only builds a new
		// timestamped path when _path is null.
		if (savedInstanceState != null)
			_path = savedInstanceState.getString(PHOTO_PATH);

		prepareView();

		prepareData();
	}

	/**
	 * Views start in read-only form, with the map button and marker hidden and the prompt gone;
	 * setEditView switches them.
	 */
	private void prepareView() {
		// 属性默认初始化
		setting_info_photo = (ImageView) findViewById(R.id.setting_info_photo);
		setting_info_photo.setOnClickListener(this);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		btnMap.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		tvShopTel = (TextView) findViewById(R.id.tv_shop_tel);
		tvBalance = (TextView) findViewById(R.id.txt_balance);
		tvShopAddr = (TextView) findViewById(R.id.tv_shop_addr);
		tv_map_marker = (TextView) findViewById(R.id.tv_map_marker);
		tv_map_marker.setVisibility(View.INVISIBLE);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_prompt.setVisibility(View.GONE);

		txtRealName = (EditText) findViewById(R.id.txt_realname);
		txtMobile = (EditText) findViewById(R.id.txt_mobile);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		txtIdentityNo = (EditText) findViewById(R.id.txt_identityid);
		txtShopName = (EditText) findViewById(R.id.txt_shop_name);
		txtShopAddr = (EditText) findViewById(R.id.txt_shop_addr);
		txtShopWebsite = (EditText) findViewById(R.id.txt_shop_website);
		txtShopTel = (EditText) findViewById(R.id.txt_shop_tel);
		txtShopBizNo = (EditText) findViewById(R.id.txt_shop_bizno);
		txtShopIntro = (EditText) findViewById(R.id.txt_shop_intro);
	}

	private void prepareData() {
		// 读取余额
		getBalance();
		// The photo path is built once and kept across recreation. The camera output, the cropped
		// logo and onPhotoTaken all use this same file.
		if (_path == null)
			_path = Environment.getExternalStorageDirectory()
					+ getResources().getString(R.string.dcim_path)
					+ getPhotoFileName();
		// The helper is given the same _path, and the camera branch of onActivityResult crops from
		// that file.
		imageDialogHelper = new ImageDialogHelper(this, _path);
		Log.e("path:", _path);
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		// 初始化LOGO图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// 商户信息加载
		if (shop == null)
			shop = SharePreferenceHelper.GetShop(getApplicationContext());

		// 管理员信息加载
		if (admin == null)
			admin = SharePreferenceHelper.GetAdmin(getApplicationContext());

		// If either record is missing, the fields stay empty and Lat and Lon keep their defaults.
		if (shop != null && admin != null) {

			Log.e(TAG, "logourl = " + shop.getLogourl().trim());

			// A logo URL that StringUtils.isImageUrl rejects is not loaded; the default header is
			// set as the background instead.
			if (StringUtils.isImageUrl(shop.getLogourl())) {
				imageLoader.displayImage(shop.getLogourl(), setting_info_photo,
						options);
			} else
				setting_info_photo.setBackgroundResource(R.drawable.default_header);

			txtRealName.setText(admin.getRealname());
			txtMobile.setText(admin.getMobile());
			txtEmail.setText(admin.getEmail());
			Log.e("MoreBizInfo", txtEmail.getText().toString());
			txtIdentityNo.setText(admin.getIdentityid());

			txtShopName.setText(shop.getName());
			txtShopAddr.setText(shop.getAddress());
			txtShopWebsite.setText(shop.getWebsite());
			txtShopTel.setText(shop.getTel());
			txtShopBizNo.setText(shop.getBizno());
			txtShopIntro.setText(shop.getIntro());

			// A value of "0" or "-3.5" falls back to the default. An unparsable value throws, and
			// the catch leaves that field at its previous value; if the latitude parsed but the
			// longitude did not, the new Lat is kept with the old Lon.
			try {
				if (StringUtils.isNotEmpty(shop.getLatitude())
						&& Double.parseDouble(shop.getLatitude()) > 0)
					Lat = Double.parseDouble(shop.getLatitude());
				else
					Lat = 40.128181;
				if (StringUtils.isNotEmpty(shop.getLongitude())
						&& Double.parseDouble(shop.getLongitude()) > 0)
					Lon = Double.parseDouble(shop.getLongitude());
				else
					Lon = 116.009533;
			} catch (Exception e) {
				Log.i(TAG, "Double.parseDouble Exception");
			}

		}
	}

	/**
	 * 判断Email是否可编辑
	 */
	private void isBizPrivacy() {
		/***
		 * 获取商户隐私设置，决定用户是否可修改Email
		 */
		PrivacyResp privacyResp = SharePreferenceHelper
				.GetPrivacyResp(getApplicationContext());
		// With no stored privacy settings, the email field gets the editable background like the
		// others.
		if (privacyResp != null) {
			// A value of "1" disables the email field and removes its focus; any other value gives
			// it the editable background.
			if (privacyResp.getIsallowemailchange().equalsIgnoreCase("1")) {
				txtEmail.setEnabled(false);
				txtEmail.setFocusable(false);
			} else {
				txtEmail.setBackgroundResource(R.drawable.cell_bg_edit);
			}
		} else
			txtEmail.setBackgroundResource(R.drawable.cell_bg_edit);
	}

	/*
	 * 获取商户余额
	 */
	private void getBalance() {
		// Created lazily and shared by getBalance, submitLogo, submitData and backClicked, which
		// cancels its pending request.
		if (accountService == null)
			accountService = new AccountService(getApplicationContext());
		accountService.getBalance(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				// The label reads as the prefix string, then the server's amount, then the units.
				// On failure it is left as it was.
				tvBalance.setText(getResources().getString(R.string.send_sms_txt_6)
								+ succString
								+ getResources().getString(R.string.rmb_units));
			}

			@Override
			public void onFailed(String failString) {
			}
		});
	}

	/*
	 * 编辑控件是否可用
	 */
	private void setEditView(boolean isEdit) {
		// In edit mode, back becomes Cancel and submit becomes Save; backClicked recognises edit
		// mode by the submit text equal to button_save.
		if (isEdit) {
			btnBack.setText(R.string.button_cancel);
			tv_prompt.setVisibility(View.VISIBLE);
			btnMap.setVisibility(View.VISIBLE);
			tv_map_marker.setVisibility(View.VISIBLE);
			btnSubmit.setText(R.string.button_save);
			tvShopName.setTextColor(getResources().getColor(R.color.form_text_required));
			tvShopTel.setTextColor(getResources().getColor(R.color.form_text_required));
			txtRealName.setBackgroundResource(R.drawable.cell_bg_edit);
			txtMobile.setBackgroundResource(R.drawable.cell_bg_edit);
			// Unlike the other fields, the email field's look depends on the shop's privacy
			// setting.
			isBizPrivacy();
			txtIdentityNo.setBackgroundResource(R.drawable.cell_bg_edit);
			txtShopName.setBackgroundResource(R.drawable.cell_bg_edit);
			txtShopAddr.setBackgroundResource(R.drawable.cell_bg_edit);
			txtShopWebsite.setBackgroundResource(R.drawable.cell_bg_edit);
			txtShopTel.setBackgroundResource(R.drawable.cell_bg_edit);
			txtShopBizNo.setBackgroundResource(R.drawable.cell_bg_edit);
			txtShopIntro.setBackgroundResource(R.drawable.cell_bg_edit);
		} else {
			btnBack.setText(R.string.btn_Back);
			tv_prompt.setVisibility(View.GONE);
			btnMap.setVisibility(View.INVISIBLE);
			tv_map_marker.setVisibility(View.INVISIBLE);
			btnSubmit.setText(R.string.button_edit);
			tvShopName.setTextColor(getResources().getColor(R.color.form_text));
			tvShopTel.setTextColor(getResources().getColor(R.color.form_text));
			txtRealName.setBackgroundResource(R.color.bg);
			txtMobile.setBackgroundResource(R.color.bg);
			txtEmail.setBackgroundResource(R.color.bg);
			txtIdentityNo.setBackgroundResource(R.color.bg);
			txtShopName.setBackgroundResource(R.color.bg);
			txtShopAddr.setBackgroundResource(R.color.bg);
			txtShopWebsite.setBackgroundResource(R.color.bg);
			txtShopTel.setBackgroundResource(R.color.bg);
			txtShopBizNo.setBackgroundResource(R.color.bg);
			txtShopIntro.setBackgroundResource(R.color.bg);
		}
		// Enabled state is set after either branch, so every field follows isEdit.
		txtRealName.setEnabled(isEdit);
		txtMobile.setEnabled(isEdit);
		txtEmail.setEnabled(isEdit);
		txtIdentityNo.setEnabled(isEdit);
		txtShopName.setEnabled(isEdit);
		txtShopAddr.setEnabled(isEdit);
		txtShopWebsite.setEnabled(isEdit);
		txtShopTel.setEnabled(isEdit);
		txtShopBizNo.setEnabled(isEdit);
		txtShopIntro.setEnabled(isEdit);
	}

	private void sendNotification() {
		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent data = new Intent();
		// Local broadcast only reaches receivers in this app that registered for this action
		// string.
		data.setAction("com.fennonor.mycardtoon.notice.ACTION_SHOP_UPDATE_COMPLETED");
		mLocalBroadcastManager.sendBroadcast(data);
	}

	/***
	 * 取得拍照图片完整名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, followed by the date and time to the second, so two
		// names made in the same second are equal.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Decodes the photo at _path at full size (inSampleSize 1), writes it back to the same path
	 * and shows it. If decoding fails, nothing is saved and savePath keeps its previous value.
	 */
	private void onPhotoTaken() {

		_taken = true;

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inSampleSize = 1;

		Bitmap bitmap = BitmapFactory.decodeFile(_path, options);
		if (bitmap != null) {
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
			setting_info_photo.setImageBitmap(bitmap);
		}
		Log.e(TAG, "Save path:" + savePath);
	}

	/**
	 * Looks for the cropped image first as a file at the result URI's path, then as the "data"
	 * bitmap extra. It saves the result to _path and uploads the saved file.
	 */
	private void submitLogo(Intent data) {
		Bitmap photo = null;
		Uri photoUri = data.getData();
		Log.e(TAG, "photo uri:" + photoUri);
		if (photoUri != null) {
			photo = BitmapFactory.decodeFile(photoUri.getPath());
		}
		if (photo == null) {
			Bundle extra = data.getExtras();
			if (extra != null) {
				photo = (Bitmap) extra.get("data");
				Log.e(TAG, "photo:" + photo);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				if (photo != null)
					photo.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream);
			}
		}
		// A final copy so the upload callback can show the same bitmap once the server accepts it.
		final Bitmap bitmap = photo;
		if (bitmap == null) {
			ToastHelper.showMsg(this, "图片为空！", false);
		} else {
			Log.e(TAG, "image select _path:" + _path);
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
			Log.e(TAG, "image select path:" + savePath);
			if (accountService == null)
				accountService = new AccountService(getApplicationContext());

			showLoading(getResources().getString(R.string.issubmitted));
			accountService.updateShopLogo(savePath,
					new GetOneRecordListener<String>() {
						@Override
						public void onFinish(String logourl) {
							hideLoading();
							setting_info_photo.setImageBitmap(bitmap);
							if (shop != null) {
								// The new URL is kept in the stored shop, so the next prepareData
								// loads the uploaded logo.
								shop.setLogourl(logourl);
								SharePreferenceHelper.saveShop(
										getApplicationContext(), shop);
							}
							ToastHelper.showMsg(
									MoreBizInfoActivity.this,
									getResources().getString(
											R.string.update_logo), false);
						}

						@Override
						public void onFailed(String Message) {
							hideLoading();
							ToastHelper.showMsg(MoreBizInfoActivity.this, Message,
									false);
						}
					});
		}
	}

	/***
	 * 提交用户输入的信息
	 */
	private void submitData() {
		if (shopInfo == null)
			shopInfo = new ShopUpdateRequest();

		String realname = txtRealName.getText().toString();
		String mobile = txtMobile.getText().toString();
		String email = txtEmail.getText().toString();
		String identityno = txtIdentityNo.getText().toString();
		final String shopname = txtShopName.getText().toString();
		String shopaddr = txtShopAddr.getText().toString();
		String shopwebsite = txtShopWebsite.getText().toString();
		String shoptel = txtShopTel.getText().toString();
		String shopbizno = txtShopBizNo.getText().toString();
		String shopintro = txtShopIntro.getText().toString();

		// Name and phone are required, and whitespace alone counts as empty; only the first
		// missing field is reported, and nothing is sent.
		if (shopname.trim().length() == 0) {
			ToastHelper.showMsg(MoreBizInfoActivity.this, getResources().getString(R.string.input_bizname), false);
		} else if (shoptel.trim().length() == 0) {
			ToastHelper.showMsg(MoreBizInfoActivity.this, getResources().getString(R.string.input_call), false);
		} else {
			// The phone is always passed through trimPhone; the mobile only when it is not blank.
			shoptel = StringUtils.trimPhone(shoptel);
			if (mobile.trim().length() > 0)
				mobile = StringUtils.trimPhone(mobile);

			// Without a stored admin the account name is sent as null.
			shopInfo.setAdminName(admin != null ? admin.getAccount() : null);
			shopInfo.setRealName(realname);
			shopInfo.setMobile(mobile);
			shopInfo.setEmail(email);
			shopInfo.setIdentityNo(identityno);
			shopInfo.setShopName(shopname);
			shopInfo.setAddr(shopaddr);
			shopInfo.setWebsite(shopwebsite);
			shopInfo.setTel(shoptel);
			shopInfo.setBizno(shopbizno);
			shopInfo.setIntro(shopintro);
			shopInfo.setIndustryID("5");
			// Coordinates go as Double's string form, for example 40.128181 becomes "40.128181".
			shopInfo.setLat(Lat + "");
			shopInfo.setLon(Lon + "");

			if (accountService == null)
				accountService = new AccountService(getApplicationContext());

			showLoading(getResources().getString(R.string.issubmitted));

			accountService.update(shopInfo,
					getResources().getString(R.string.beiji),
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							//友盟统计保存修改
							MobclickAgent
									.onEvent(getApplicationContext(),"more_shopDetail_save");

							ToastHelper.showMsg(MoreBizInfoActivity.this, succString, false);
							// The broadcast is sent only when the name changed, ignoring case, so
							// renaming "Cafe" to "CAFE" sends none.
							if (shop != null
									&& !shop.getName()
											.equalsIgnoreCase(shopname)) {
								sendNotification();
							}
							onBackPressed();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(MoreBizInfoActivity.this, failString,
									false);
						}
					});
		}
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			// Edit mode is read from the button text: a submit button showing btn_compile means
			// view mode, so the first tap enables editing and later taps submit.
			if (getResources().getString(R.string.btn_compile).equals(btnSubmit.getText().toString())) {
				setEditView(true);
			} else
				submitData();
			break;
		// 地图
		case R.id.btnMap:
			MobclickAgent.onEvent(getApplicationContext(), "more_shopDetail_location");
			Intent objIntent = new Intent(this, ChooseLoactionActivity.class);
			objIntent.putExtra("Lat", Lat);
			objIntent.putExtra("Lon", Lon);
			// Request code 1 is matched in onActivityResult, which copies the chosen coordinates
			// back into Lat and Lon.
			startActivityForResult(objIntent, 1);
			break;
		// logo图片
		case R.id.setting_info_photo:
			// In view mode a tap opens the zoom screen, and only when the logo URL is not blank;
			// in edit mode it opens the photo source dialog.
			if (getResources().getString(R.string.btn_compile)
					.equals(btnSubmit.getText().toString())) {
				Intent zoomIntent = new Intent(this,ImageViewZoomActivity.class);
				if (shop != null) {
					if (shop.getLogourl().trim().length() > 0) {
						zoomIntent.putExtra("imageurl", shop.getLogourl());
						startActivity(zoomIntent);
					}
				}
			} else
				imageDialogHelper.popupSectionDialog();
			break;
		}
	}

	/***
	 * 从拍照/选择图片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				// Bundle.getDouble returns 0.0 for a missing key, so a result without "Lat" or
				// "Lon" sets that coordinate to 0.
				Lat = data.getExtras().getDouble("Lat");
				Lon = data.getExtras().getDouble("Lon");
			}
		} else if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				Log.i(TAG, "User choose");
				boolean isAlbum = imageDialogHelper.isAlbum();
				Uri uri = null;
				// An album pick uses the returned URI; otherwise the photo is taken from the
				// camera file at _path.
				if (isAlbum && data != null) {
					uri = data.getData();
				} else {
					File uriFile = new File(_path);
					uri = Uri.fromFile(uriFile);
				}
				//裁剪逻辑
				if (uri != null)
					imageDialogHelper.cropImage(uri, 200, 200, CROP_PICTURE);
				break;
			case RESULT_CANCELED:
				Log.i(TAG, "User cancelled");
				break;
			}
		} 
		else if (requestCode == CROP_PICTURE) {
			if (resultCode == RESULT_OK) {
				// 回调逻辑
				Log.e(TAG, "choose crop");
				// Without result data there is nothing for submitLogo to read, so the logo is left
				// unchanged.
				if (data != null)
				{
					submitLogo(data);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.e(TAG, "cancel crop");
			}
		}
		// Called for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 暂无用
	 * 
	 * @see com.fennonor.mycardtoon.activity.BaseActivity#reloadData()
	 */
	@Override
	void reloadData() {
	}

	@Override
	protected void onResume() {
		// The flags are cleared before super.onResume(), so a return from the picker or crop
		// screen reaches the base class with isBackIntoTheFrontDesk false.
		if (imageDialogHelper.isSelectPhoto()) {
			// 表示点击了从本地图册取图片
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		} else if (imageDialogHelper.isCropPhoto()) {
			// 表示进行了图片裁剪
			imageDialogHelper.setCropPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		// Back has three meanings. While loading, it hides the spinner and cancels the pending
		// request. In edit mode, it returns to view mode and blocks leaving. Otherwise it allows
		// leaving.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (accountService != null)
				accountService.cancel();
		}else if (btnSubmit.getText().toString().equals(getResources().getString(R.string.button_save))) {
			setEditView(false);
			isBackAllowed = false;
		} else
			isBackAllowed = true;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Just remember the _state of the
		// camera
		outState.putBoolean(PHOTO_TAKEN, _taken);
		outState.putString(PHOTO_PATH, _path);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the _state

		Log.i("MakeMachine", "onRestoreInstanceState()");

		// The photo is reloaded from _path only when the saved flag was true.
		if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {
			onPhotoTaken();
		}
	}
}
