package com.fennonor.app.views.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fennonor.mycardtoon.activity.R;

/**
 * Dialog showing one large square QR image (R.id.qrimg), QRImageWidth pixels on a side.
 */
public class QRDialog extends Dialog {

	/** Side of the QR image: four fifths of the screen's shorter side. */
	public int QRImageWidth;

	public QRDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Multiply before dividing so integer math keeps the fraction: a 1080x1920 screen gives
		// 1080 * 4 / 5 = 864 pixels.
		QRImageWidth = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
		ImageView imageView = new ImageView(context);
		imageView.setId(R.id.qrimg);
		setContentView(imageView, new ViewGroup.LayoutParams(QRImageWidth, QRImageWidth));
	}
}
