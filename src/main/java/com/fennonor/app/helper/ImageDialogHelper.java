/*
 * Gets a picture into one fixed file path. A dialog offers camera, gallery or cancel, and each of
 * the first two starts an activity for result with request code 2. onImagePicked reads a gallery
 * query cursor, and sendImage reads the camera file at the path. Each shrinks the image, saves it,
 * and records the saved location in savePath. The context must be an Activity, because every
 * launch casts it to one.
 */
package com.fennonor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennonor.app.adapter.SelectorDialogAdapter;
import com.fennonor.app.views.ui.SelectorDialog;
import com.fennonor.mycardtoon.activity.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDialogHelper {
	private Context aContext;
	private String aPath, savePath = "";
	/**
	 * True after a gallery launch and false after a camera launch; read through isAlbum.
	 */
	boolean flag;
	/**
	 * Set by the dialog choices and by cropImage; only the setters clear them.
	 */
	private boolean isSelectPhoto = false, isCropPhoto = false;

	public ImageDialogHelper(Context context, String _path) {
		aContext = context;
		aPath = _path;
	}

	public String getSavePath() {
		return savePath;
	}

	/**
	 * 弹出选择菜单
	 */
	public void popupSectionDialog() {
		final SelectorDialog dialog = new SelectorDialog(aContext,
				R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ArrayList<String> datas = new ArrayList<String>();
		datas.add(aContext.getResources().getString(R.string.photograph));
		datas.add(aContext.getResources().getString(R.string.photo_choosertask));
		datas.add(aContext.getResources().getString(R.string.vision_cancel));
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		SelectorDialogAdapter adapter = new SelectorDialogAdapter(aContext,
				datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order in which the three labels were added above; the
				// cancel item only closes the dialog.
				switch (position) {
				case 0:
					startCameraActivity();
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
				default:
					break;
				}
			}
		});
	}

	/**
	 * 从图库获取图片
	 */
	private void startImagePickActivity() {
		flag = true;
		// This launch shares request code 2 with the camera launch, so the caller tells the two
		// apart with isAlbum.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) aContext).startActivityForResult(i, 2);
	}

	/**
	 * 使用相机拍摄图片
	 */
	protected void startCameraActivity() {
		flag = false;
		File file = new File(aPath);
		Uri outputFileUri = Uri.fromFile(file);
		// The camera writes its full picture into this file through EXTRA_OUTPUT; if the file
		// can't be created, the failure is only logged and the camera still starts.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				Log.i("" + aContext, "write image file failed");
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		((Activity) aContext).startActivityForResult(intent, 2);
	}

	/**
	 * 剪裁图片
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		isCropPhoto = true;
		// Requests a square 1:1 crop scaled to outputX by outputY, with the bitmap returned in the
		// result data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		((Activity) aContext).startActivityForResult(intent, requestCode);
	}

	/**
	 * 从图库查询结果的图片路径里获取图片
	 */
	public Bitmap onImagePicked(Cursor cursor, String[] filePathColumn) {
		// Only the first row and the first listed column are read, and the cursor is closed here,
		// so the caller must not reuse it.
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String image_path = cursor.getString(columnIndex);
		cursor.close();
		Bitmap bitmap = null;
		// A path that fails the image check leaves bitmap null, so nothing is saved and null is
		// returned.
		if (StringUtils.isImageUrl(image_path))
			bitmap = BitmapHelper.getSmallBitmap(image_path);
		if (bitmap != null)
			savePath = FileUtil.saveBitmap2file(bitmap, aPath);
		return bitmap;
	}

	/**
	 * 获取图片，返回其圆角版本
	 */
	public Bitmap sendImage() {
		// The shrunk image, not the rounded copy, is what gets saved; only the rounded copy is
		// returned.
		Bitmap bitmap = BitmapHelper.getSmallBitmap(aPath);
		Bitmap roundBitmap = null;
		if (bitmap != null) {
			roundBitmap = BitmapHelper.getRoundedCornerBitmap(bitmap);
			savePath = FileUtil.saveBitmap2file(bitmap, aPath);
		}
		return roundBitmap;
	}

	public boolean isAlbum() {
		return flag;
	}

	public boolean isSelectPhoto() {
		return isSelectPhoto;
	}

	public void setSelectPhoto(boolean isSelectPhoto) {
		this.isSelectPhoto = isSelectPhoto;
	}

	public boolean isCropPhoto() {
		return isCropPhoto;
	}

	public void setCropPhoto(boolean isCropPhoto) {
		this.isCropPhoto = isCropPhoto;
	}
}
