package com.fennonor.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapHelper {
	/**
	 * The radius is in pixels, so the rounding looks smaller on larger bitmaps.
	 */
	private static final float CORNER_RADIUS = 12f;

	/** The image at path, scaled down to fit a card (640 x 400). */
	public static Bitmap getCardModeBitmap(String path) {
		return decode(path, 640, 400);
	}

	/** The image at path, scaled down to fit 480 x 800, for upload. */
	public static Bitmap getSmallBitmap(String path) {
		return decode(path, 480, 800);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output is ARGB_8888 so the corners cut outside the rounded rect can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), CORNER_RADIUS, CORNER_RADIUS, paint);
		// SRC_IN keeps the bitmap only where the rounded rect was drawn, which cuts away the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Turns bitmap by degrees clockwise, then rounds its corners. */
	public static Bitmap getRoundedCornerAndRotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return getRoundedCornerBitmap(rotated);
	}

	/** Decodes with the largest power-of-two sample size that keeps the image over the bounds. */
	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the size into outWidth and outHeight and allocates no pixels. On an
		// unreadable file they stay -1, the loop never runs and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example, a 3000 x 2000 photo for 640 x 400: sample 2 gives 1500 x 1000, and sample 4
		// gives 750 x 500. Sample 8 would give 375 x 250, under the bounds, so 4 is kept.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
