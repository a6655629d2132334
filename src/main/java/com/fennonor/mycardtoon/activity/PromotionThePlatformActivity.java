/*
 * Hosts three tabs in a fragment tab host, each tab showing its own fragment inside R.id.content.
 * onCreate runs prepareView, setTab and initView in that order, because the tab titles filled by
 * prepareView also serve as tab ids and fragment tags for the other two steps. The tab-change
 * listener keeps one fragment per tab alive, hiding the others and adding the selected one on its
 * first visit. Image results come back through the shared static ImageDialogHelper and go to the
 * third tab's fragment. Back cancels a running load in the current tab before leaving the
 * activity.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennonor.app.helper.ImageDialogHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.views.ui.BlackBoardFragment;
import com.fennonor.app.views.ui.DiscountCouponFragment;
import com.fennonor.app.views.ui.SendSmsNewFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PromotionThePlatformActivity extends BaseInputFragmentActivity {
	private final static String TAG = "PromotionThePlatformActivity";
	private FragmentManager fm;
	private DiscountCouponFragment fragment1;
	private BlackBoardFragment fragment2;
	private SendSmsNewFragment fragment3;
	private FragmentTransaction ft;
	private ImageView iv_guidance;
	private LayoutInflater layoutInflater;

	/**
	 * Parallel to mImageViewArray and mTextviewArray by index: entry i gives the fragment class,
	 * icon and title of tab i.
	 */
	private Class fragmentArray[] = { DiscountCouponFragment.class,
			BlackBoardFragment.class, SendSmsNewFragment.class };

	private int mImageViewArray[] = { R.drawable.tab_promotion1,
			R.drawable.tab_promotion2, R.drawable.tab_promotion3 };

	/**
	 * Filled in prepareView; each title is used as its tab's id and its fragment's tag, so it must
	 * be set before the tabs are built.
	 */
	private String mTextviewArray[] = new String[3];
	/**
	 * Static, so the path and helper are replaced by each new instance's onCreate.
	 */
	public static String _path;
	public static ImageDialogHelper imageDialogHelper;
	public RelativeLayout layout_masking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareView();
		setTab();
		initView();
	}

	private void prepareView() {
		String small_blackboard_title = getResources().getString(
				R.string.small_blackboard);
		String send_message = getResources().getString(
				R.string.member_details_sms);
		String discount = getResources().getString(R.string.discount);
		mTextviewArray[0] = discount;
		mTextviewArray[1] = small_blackboard_title;
		mTextviewArray[2] = send_message;
		// The file name carries the creation time, so each activity instance targets its own image
		// file under the camera folder.
		_path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
				+ getPhotoFileName();
		imageDialogHelper = new ImageDialogHelper(this, _path);

		layout_masking = (RelativeLayout) findViewById(R.id.layout_masking);
		layout_masking.setVisibility(View.GONE);

		iv_guidance = (ImageView) findViewById(R.id.iv_guidance);
		iv_guidance.setVisibility(View.GONE);
		iv_guidance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_guidance.setVisibility(View.GONE);
			}
		});
		iv_guidance.setBackgroundResource(R.drawable.guidance_send_sms);
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text; the pattern has one-second resolution, so two calls in
		// the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Shows the guidance overlay only the first time. The preference is written before the overlay
	 * is shown, so any later call finds it set and does nothing.
	 */
	public void isShowGuidancePage() {
		if (!SharePreferenceHelper.getGuidancePage(getApplicationContext(),
				"guidance_send_sms")) {
			SharePreferenceHelper.setGuidancePage(getApplicationContext(),
					"guidance_send_sms");
			iv_guidance.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void setTab() {
		tabHost = (BaseFragmentTagHost)findViewById(R.id.tab);
		tabHost.setup(this,getSupportFragmentManager(), R.id.content);
		
		tabHost.setBackgroundResource(R.color.global_tab_bg);
		BaseFragmentTagHostChangeListener tabListener = new BaseFragmentTagHostChangeListener() {
			
			@Override
			public void onRealTabChanged(String tabId) {
				// The manager is fetched lazily and cached here, and onActivityResult and
				// onBackPressed reuse it.
				if (fm == null) {
					fm = getSupportFragmentManager();
				}
				Log.e(TAG, tabId + fm);
				// A fragment may already sit in the manager, for example after restore, so each
				// field is looked up by tag before deciding to add a new one.
				if (fragment1 == null) {
					fragment1 = (DiscountCouponFragment) fm
							.findFragmentByTag(mTextviewArray[0]);
				}
				if (fragment2 == null) {
					fragment2 = (BlackBoardFragment) fm
							.findFragmentByTag(mTextviewArray[1]);
				}
				if (fragment3 == null) {
					fragment3 = (SendSmsNewFragment) fm
							.findFragmentByTag(mTextviewArray[2]);
				}
				ft = fm.beginTransaction();
				// Hide the other tabs' fragments, then show or add the selected one
				if (tabId.equalsIgnoreCase(mTextviewArray[0])) {
					if (fragment2 != null) {
						ft.hide(fragment2);
					}
					if (fragment3 != null) {
						ft.hide(fragment3);
					}
					// After an add, fragment1 stays null until a later tab change finds it by tag.
					// Each switch therefore builds a fresh transaction from a fresh lookup.
					if (fragment1 == null) {
						Log.e(TAG, "add tag 1");
						ft.add(R.id.content, new DiscountCouponFragment(),
								mTextviewArray[0]);
					} else {
						ft.show(fragment1);
					}
				} else if (tabId.equalsIgnoreCase(mTextviewArray[1])) {
					if (fragment1 != null) {
						ft.hide(fragment1);
					}
					if (fragment3 != null) {
						ft.hide(fragment3);
					}
					if (fragment2 == null) {
						Log.e(TAG, "add tag 2");
						ft.add(R.id.content, new BlackBoardFragment(),
								mTextviewArray[1]);
					} else {
						ft.show(fragment2);
					}
				} else if (tabId.equalsIgnoreCase(mTextviewArray[2])) {
					if (fragment1 != null) {
						ft.hide(fragment1);
					}
					if (fragment2 != null) {
						ft.hide(fragment2);
					}
					if (fragment3 == null) {
						Log.e(TAG, "add tag 3");
						ft.add(R.id.content, new SendSmsNewFragment(),
								mTextviewArray[2]);
					} else {
						ft.show(fragment3);
					}
				}
				// Hide, show and add are applied together, so only the selected tab's fragment
				// stays visible.
				ft.commit();
			}
		};
		tabHost.setOnRealTagChangedListener(tabListener);
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// The title string is the tab id, which is what onRealTabChanged compares with
			// equalsIgnoreCase.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// The host receives the fragment class, but the listener above does the actual adding
			// and showing.
			tabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled here. Every result, whatever its code, still reaches
		// super afterwards.
		if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				Bitmap bitmap = null;
				Log.i(TAG, "User choose");
				boolean isAlbum = imageDialogHelper.isAlbum();
				// For an album pick, the returned URI is queried for its file-path column and the
				// cursor goes to the helper. Otherwise, or when data is null, the helper builds
				// the bitmap itself.
				if (isAlbum && data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor c = this.getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (c != null) {
						bitmap = imageDialogHelper.onImagePicked(c,
								filePathColumn);
					}
				} else {
					bitmap = imageDialogHelper.sendImage();
				}
				if (fragment3 == null) {
					fragment3 = (SendSmsNewFragment) fm
							.findFragmentByTag(mTextviewArray[2]);
				}
				// The bitmap and the helper's save path go together to the third tab's fragment,
				// so it gets both the image and where it lies.
				String savePath = imageDialogHelper.getSavePath();
				Log.i(TAG, "savePath = " + savePath);
				fragment3.onPhotoTaken(bitmap, savePath);
				break;
			case RESULT_CANCELED:
				Log.i(TAG, "User cancelled");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// When returning from photo selection, the flag and the inherited isBackIntoTheFrontDesk
		// are cleared before super.onResume runs.
		if (imageDialogHelper.isSelectPhoto()) {
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Empties a static map held by SelectMemberActivity whenever this activity is destroyed.
		SelectMemberActivity.staticMap.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (fm == null) {
			fm = getSupportFragmentManager();
		}
		// While the current tab is loading, back cancels the request instead of leaving
		switch (tabHost.getCurrentTab()) {
		// The tab index follows array order, so index 0 is the fragment tagged mTextviewArray[0],
		// and so on.
		case 0:
			if (fragment1 == null) {
				fragment1 = (DiscountCouponFragment) fm
						.findFragmentByTag(mTextviewArray[0]);
			}
			// If the fragment shows a loading state, back only hides it and cancels that
			// fragment's service. The activity stays open.
			if (fragment1.isShowingLoading()) {
				fragment1.hideLoading();
				if (fragment1.discountCouponService != null) {
					fragment1.discountCouponService.cancel();
				}
			} else {
				super.onBackPressed();
			}
			break;
		case 1:
			if (fragment2 == null) {
				fragment2 = (BlackBoardFragment) fm
						.findFragmentByTag(mTextviewArray[1]);
			}
			if (fragment2.isShowingLoading()) {
				fragment2.hideLoading();
				if (fragment2.bizBlackBoardService != null) {
					fragment2.bizBlackBoardService.cancel();
				}
			} else {
				super.onBackPressed();
			}
			break;
		case 2:
			if (fragment3 == null) {
				fragment3 = (SendSmsNewFragment) fm
						.findFragmentByTag(mTextviewArray[2]);
			}
			if (fragment3.isShowingLoading()) {
				fragment3.hideLoading();
				if (fragment3.messageService != null) {
					fragment3.messageService.cancel();
				}
			} else {
				super.onBackPressed();
			}
			break;
		}
	}
}
