/*
 * Displays one message passed in through the launching intent: its text, and its image when the
 * message has an image URL. onCreate reads the message and binds the views. prepareData then
 * measures the screen, loads the image through the inherited imageLoader with placeholder options,
 * and sets the text. When the bitmap arrives, the listener resizes the view to the screen width at
 * the image's aspect ratio. Tapping the image opens a zoom screen for the same URL.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.MessageListResp;
import com.fennonor.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MsgDetailActivity";
	private DisplayImageOptions options;
	private MessageListResp msgResp;
	private Button btnBack;
	private ImageView imageView;
	private TextView textView;
	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_detail_activity);
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		// The message is required: later methods call its getters without a null check, so the
		// caller must put a MessageListResp under "resp".
		msgResp = (MessageListResp) getIntent().getSerializableExtra("resp");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.iv_image);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width,
				1 * width / 2));
		imageView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.tv_content);
	}

	private void prepareData() {
		Display display = getWindowManager().getDefaultDisplay();
		// width is kept in a field because the loading listener sizes the image to it.
		width = display.getWidth();
		height = display.getHeight();
		// One placeholder drawable covers loading, an empty URI and a failed load. Images are
		// cached in memory and on disc, and EXIF orientation is taken into account.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// When StringUtils.isImageUrl rejects the URL, the image view is removed from the layout
		// with GONE, so only the text shows.
		if (StringUtils.isImageUrl(msgResp.getImageurl())) {
			imageLoader.displayImage(msgResp.getImageurl(), imageView, options,
					new ImageLoadingListener());
			imageView.setVisibility(View.VISIBLE);
		} else
			imageView.setVisibility(View.GONE);
		textView.setText(msgResp.getContent());

	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Back first dismisses a visible loading indicator; isBackAllowed is set only when no
		// loading indicator is showing.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}

	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// scale the image to the screen width, keeping its aspect ratio
				float bmHeight = loadedImage.getHeight();
				float bmWidth = loadedImage.getWidth();
				// Worked example: an 800×400 bitmap on a 1080-pixel-wide screen gives 400 × (1080
				// / 800) = 540. Dividing the int width by a float is float division, so the ratio
				// is not truncated.
				float ivHeight = (bmHeight) * (width / bmWidth);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(width,
						(int) ivHeight));
				// FIT_XY stretches the bitmap to the view, which already has the bitmap's aspect
				// ratio, so the image is not distorted.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(loadedImage);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.iv_image:
			Intent intent = new Intent(this, ImageViewZoomActivity.class);
			// The same URL check as in prepareData guards the tap, so the zoom screen is started
			// only with a URL that passed isImageUrl.
			if (StringUtils.isImageUrl(msgResp.getImageurl())) {
				intent.putExtra("imageurl", msgResp.getImageurl());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
