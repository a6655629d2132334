/*
 * Lets the user replace a business card's front image with a camera photo, a gallery pick or a
 * template, preview it with rounded corners, rotate it, and upload the result. prepareData fetches
 * the card through BizCardService and shows its front image through the shared imageLoader.
 * Results from the camera, the gallery and the template screen all come back through
 * onActivityResult, which sets savePath and isTemplate. The save button then sends savePath to
 * updateCardImage and, on success, broadcasts a local card-updated notice. _path is the camera
 * target, the file gallery picks are written to, and the source every rotation reloads from.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennonor.app.adapter.SelectorDialogAdapter;
import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.helper.BitmapHelper;
import com.fennonor.app.helper.FileUtil;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.SelectorDialog;
import com.fennonor.app.wcf.BizCardService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Both _path and isAlbum must outlive a process restart while the camera is open, so they are
 * written in onSaveInstanceState.
 */
public class MoreDesignCardActivity extends BaseActivity implements View.OnClickListener {

	/* Photo information */
	protected String _path;
	protected boolean _taken;
	protected static final String PHOTO_TAKEN = "photo_taken";
	private static final String PHOTO_PATH = "photo_path";
	private static final String IS_ALBUM = "is_album";

	protected boolean isAlbum;

	private final static String TAG = "MoreDesignCardActivity";

	private LocalBroadcastManager mLocalBroadcastManager;
	private ImageView cardImage;

	private BizCardService cardService;

	private Button btnBack;
	private Button btnSave;
	private Button btnChoose;
	private Button btnTemplate;
	private Button btn_rotate;

	private BizCardResp cardResp;

	private DisplayImageOptions options;

	/**
	 * Holds either a local image file path or a server-relative template path, and stays empty
	 * until the user picks something, which makes save refuse to upload.
	 */
	private String savePath = "";

	private Boolean isTemplate = false;

	private boolean isSelectPhoto = false;

	/**
	 * Counts rotate clicks without bound; only its value modulo 4 is used, so five clicks mean 90
	 * degrees.
	 */
	private int rotateCount = 0;
	
	private boolean isrotate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_design_card);
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		cardResp = SharePreferenceHelper.GetBizCardResp(getApplicationContext());
	}

	private void prepareView() {
		cardImage = (ImageView) findViewById(R.id.cardImage);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		btn_rotate = (Button) findViewById(R.id.btn_rotate);
		btn_rotate.setOnClickListener(this);
		btn_rotate.setVisibility(View.GONE);
		
		
		btnChoose = (Button) findViewById(R.id.btn_camera);
		btnChoose.setOnClickListener(this);
		btnTemplate = (Button) findViewById(R.id.btn_tempalte);
		btnTemplate.setOnClickListener(this);

		// Fixed once per activity instance with a timestamped name; the camera writes here and
		// later rotations read from here.
		_path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();
		Log.e("path:", _path);

		Display display = getWindowManager().getDefaultDisplay();
		int cardImageWidth = display.getWidth();// 可用屏幕宽度
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder).showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

		// Keeps the preview at a 2:1 ratio, for example 1080 px wide and 540 px high.
		cardImage.setLayoutParams(new RelativeLayout.LayoutParams(cardImageWidth, cardImageWidth * 1 / 2));
	}

	private void prepareData() {
		if (cardService == null) {
			cardService = new BizCardService(getApplicationContext());
		}
		showLoading(this.getResources().getString(R.string.in_load));
		// The card id "-1" is sent to fetch the current user's card detail; the local cardResp
		// from preferences is replaced by whatever the service returns, including null.
		cardService.getBizCardDetail("-1", new GetOneRecordListener<BizCardResp>() {
			@Override
			public void onFinish(BizCardResp data) {
				hideLoading();
				cardResp = data;
				if (cardResp != null) {
					if (imageLoader != null) {
						imageLoader.displayImage(cardResp.getFrontimageurl(), cardImage, options, new ImageLoadingListener());
					}
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
			}
		});
	}

	private void updateBizCard() {
		// A savePath of five characters or fewer, such as the initial empty string, counts as no
		// change, so only a toast is shown.
		if (cardResp != null && savePath != null && savePath.length() > 5) {

			if (cardService == null) {
				cardService = new BizCardService(getApplicationContext());
			}
			String path = savePath;
			showLoading(this.getResources().getString(R.string.save_data));
			// isTemplate goes along with the path; the path is a template path with the host
			// prefix stripped or a local file written by the photo handlers.
			cardService.updateCardImage(cardResp.getCardid(), cardResp.getCardname(), path, "", isTemplate, new GetOneRecordListener<BizCardResp>() {
				@Override
				public void onFinish(BizCardResp data) {
					hideLoading();
					// The screen is closed before the toast and broadcast; the toast uses the
					// activity context, which is still valid at this point.
					onBackPressed();
					ToastHelper.showMsg(MoreDesignCardActivity.this, getResources().getString(R.string.update_image_successfully), false);
					sendNotification();
				}

				@Override
				public void onFailed(String Message) {
					hideLoading();
					ToastHelper.showMsg(MoreDesignCardActivity.this, Message, false);
				}
			});

		} else {
			ToastHelper.showMsg(MoreDesignCardActivity.this, this.getResources().getString(R.string.noneed_toupdate_content), false);
		}
	}

	// 发送名片更新完成广播
	private void sendNotification() {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		Intent data = new Intent();
		// Receivers that refresh card data listen for this action on the local broadcast manager.
		data.setAction("com.fennonor.mycardtoon.notice.ACTION_CARD_UPDATE_COMPLETED");
		mLocalBroadcastManager.sendBroadcast(data);
	}

	private void chooseFromTempalte() {
		MobclickAgent.onEvent(getApplicationContext(), "more_cardDesign_chooseTemplate");
		Intent intent = new Intent(this, MoreCardTemplateActivity.class);
		intent.putExtra("cardresp", cardResp);
		// Request code 0 is shared with the camera; onActivityResult tells the two apart by result
		// code, not request code.
		startActivityForResult(intent, 0);
	}

	// 从相册中选择照片
	private void startImagePickActivity() {
		// Set before launching so onActivityResult knows to read the returned Intent instead of
		// the camera file.
		isAlbum = true;
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 88);
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Produces names like IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second give
		// the same file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 调用相机拍摄新照片
	protected void startCameraActivity() {
		isAlbum = false;
		File file = new File(_path);
		Uri outputFileUri = Uri.fromFile(file);

		// A failure to pre-create the file is only logged; the camera is launched regardless.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				Log.i(TAG, "write image file failed");
			}
		}

		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("MakeMachine", "resultCode: " + resultCode);

		// Dispatches on resultCode: 0 is a cancel, RESULT_OK comes from the camera or the gallery
		// (told apart by isAlbum), and 99 carries a chosen template URL in the frontimageurl
		// extra.
		switch (resultCode) {
			case 0:
				Log.i(TAG, "User cancelled");
				break;

			case Activity.RESULT_OK:
				Log.i(TAG, "User choose");
				// Rotation is offered after any RESULT_OK, even if the gallery returned no data.
				btn_rotate.setVisibility(View.VISIBLE);
				if (isAlbum) {
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							onImagePicked(data);
						}
					}
				} else {
					onPhotoTaken();
				}

				break;
			case 99:
				if (data != null) {
					String chooseUrl = data.getExtras().getString("frontimageurl");
					Log.e("MoreDesignCardActivity", chooseUrl);
					if (chooseUrl != null && chooseUrl.length() > 5) {
						isTemplate = true; // 是模板图片
						// Removing the host prefix leaves the server-relative path that
						// updateBizCard uploads instead of a local file.
						savePath = chooseUrl.replace("http://api.vendor.example/upload/", "");
						if (imageLoader != null) {
							imageLoader.displayImage(chooseUrl, cardImage, options, new ImageLoadingListener());
						}
					}
				}
				break;
		}

	}

	/**
	 * _taken lets onRestoreInstanceState rebuild this preview after the activity is recreated.
	 */
	protected void onPhotoTaken() {
		_taken = true;

		Bitmap bitmap = BitmapHelper.getCardModeBitmap(_path);
		if (bitmap != null) {
			Bitmap roundBitmap = BitmapHelper.getRoundedCornerBitmap(bitmap);
			if (roundBitmap != null) {
				cardImage.setImageBitmap(roundBitmap);
			}
			// The unrounded bitmap is the one saved; rounding only affects the preview. If
			// decoding fails, savePath keeps its previous value but isTemplate is still cleared.
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
		}
		Log.e("MoreDesignCardActivity", "image select path:" + savePath);
		isTemplate = false; // 不是模板图片
	}

	private void onImagePicked(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		String image_path = "";
		if (cursor != null) {
			// An empty cursor or a provider without the data column leaves image_path empty.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0) {
					image_path = cursor.getString(columnIndex);
				}
			}
			cursor.close();
		}
		Bitmap bitmap = null;
		// Paths that isImageUrl rejects load no bitmap, which leaves the preview and savePath
		// unchanged.
		if (StringUtils.isImageUrl(image_path)) {
			bitmap = BitmapHelper.getCardModeBitmap(image_path);
		}

		if (bitmap != null) {
			Bitmap roundBitmap = BitmapHelper.getRoundedCornerBitmap(bitmap);
			if (roundBitmap != null) {
				Log.e("MoreDesignCardActivity", "getRoundedCornerBitmap");
				cardImage.setImageBitmap(roundBitmap);
			}
			// The picked image is written over the camera path _path, so a later rotation works on
			// this picture.
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
			Log.e("MoreDesignCardActivity", "image select path:" + savePath);
			isTemplate = false; // 不是模板图片
		}

	}

	// 弹出自定义对话框
	private void popupSectionDialog() {
		SelectorDialog dialog = new SelectorDialog(this, R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ArrayList<String> datas = new ArrayList<String>();
		datas.add(this.getResources().getString(R.string.photograph));
		datas.add(this.getResources().getString(R.string.photo_choosertask));
		datas.add(this.getResources().getString(R.string.vision_cancel));

		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		SelectorDialogAdapter adapter = new SelectorDialogAdapter(this, datas);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						startCameraActivity();
						// Marks that the next onResume is a return from the camera or gallery.
						isSelectPhoto = true;
						dialog.dismiss();
						break;
					case 1:
						startImagePickActivity();
						isSelectPhoto = true;
						dialog.dismiss();
						break;
					case 2:
						dialog.dismiss();
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				// The caller gets RESULT_OK only if the image was rotated; otherwise the result
				// stays unset.
				if (isrotate) {
					setResult(Activity.RESULT_OK);
				}
				onBackPressed();
				break;
			case R.id.btnSave:
				updateBizCard();
				break;
			case R.id.btn_rotate:
				rotateCount++;
				getRoundedCornerAndRotateBitmap();
				isrotate = true;
				break;
			case R.id.btn_camera:
				popupSectionDialog();
				break;
			case R.id.btn_tempalte:
				chooseFromTempalte();
				break;
			default:
				break;
		}
	}

	private void getRoundedCornerAndRotateBitmap() {
		Log.i("image", "---rotateBitmap----------");
		// Each rotation reloads the original from _path and applies the total angle, so rotations
		// never compound; for example, rotateCount 6 gives 6 % 4 = 2, which is 180 degrees.
		int rotate = rotateCount % 4;
		Bitmap bitmap = BitmapHelper.getCardModeBitmap(_path);
		if (bitmap != null) {

			if (rotate != 0) {
				Bitmap b;
				b = BitmapHelper.getRoundedCornerAndRotateBitmap(bitmap, rotate * 90);

				if (b != null) {
					cardImage.setImageBitmap(b);
					// A new timestamped file is used so the original at _path stays unrotated for
					// the next click.
					String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getPhotoFileName();
					savePath = FileUtil.saveBitmap2file(b, path);
					isTemplate = false;
				}
			} else {
				// At a full turn the original file is used again and is shown without rounded
				// corners.
				savePath = _path;
				cardImage.setImageBitmap(bitmap);
			}
			Log.i("MoreDesignCardActivity", "savePath = " + savePath);
		}
	}

	@Override
	void reloadData() {
	}

	/**
	 * Replaces each image the loader finishes with a rounded-corner copy; if rounding fails, the
	 * loader's own image stays.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				Bitmap roundBitmap = BitmapHelper.getRoundedCornerBitmap(loadedImage);
				if (roundBitmap != null) {
					cardImage.setImageBitmap(roundBitmap);
					Log.i(TAG, "mImageWorker.setLoadImageListener");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The flag is reset so only the one resume after the camera or gallery skips the
		// foreground-return handling driven by isBackIntoTheFrontDesk.
		if (isSelectPhoto) {
			isSelectPhoto = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		// While a request is running, the first back press only cancels it; a later press is
		// allowed to leave.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null) {
				cardService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(PHOTO_TAKEN, _taken);
		outState.putString(PHOTO_PATH, _path);
		outState.putBoolean(IS_ALBUM, isAlbum);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("MakeMachine", "onRestoreInstanceState()");
		String savedPath = savedInstanceState.getString(PHOTO_PATH);
		if (savedPath != null) {
			_path = savedPath;
		}
		// If the key is absent, the current isAlbum is kept.
		isAlbum = savedInstanceState.getBoolean(IS_ALBUM, isAlbum);
		// Rebuilds the preview and savePath from _path after the activity is recreated during a
		// camera capture.
		if (savedInstanceState.getBoolean(MoreDesignCardActivity.PHOTO_TAKEN)) {
			onPhotoTaken();
		}

	}
}
