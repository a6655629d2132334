/*
 * Turns an image URL into a Drawable. If a file named after the URL's last path segment exists in
 * the given folder, that file is decoded. Otherwise a background thread downloads the image, saves
 * it, and decodes the saved file. In both cases the result goes through a new ImageHandler bound
 * to the main looper, so ImageCallback.imageLoaded runs on the UI thread. When the download stream
 * is null, no callback is made.
 */
package com.fennonor.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;

public class AsyncImageLoader {

	public interface ImageCallback {
		public void imageLoaded(Drawable drawable, String url);
	}

	/**
	 * Shared by every call, so an overlapping call can replace it; the callback gets the URL of
	 * its own call instead.
	 */
	String filePath = null;

	public void loadDrawable(final String imageFolder, final String imageUrl,
			final ImageCallback imageCallback) {
		final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

		if (SDCardUtil.isSDCardExisted())
			filePath = SDCardUtil.SD_PATH;
		filePath = filePath + File.separator + imageFolder + File.separator
				+ fileName;
		File file = new File(filePath);
		// A file found here is decoded on the calling thread; only the delivery of the result is
		// posted.
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			Drawable drawable = new BitmapDrawable(bitmap);
			ImageHandler imageHandler = new ImageHandler(this,
					Looper.getMainLooper(), imageCallback, imageUrl);
			Message message = imageHandler.obtainMessage(0, drawable);
			imageHandler.sendMessage(message);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream is = null;
					is = DownLoadUtil.inputStreamFromURL(imageUrl);
					if (is != null) {
						Bitmap bitmap = BitmapFactory.decodeFile(SDCardUtil
								.saveFileToSDCard(imageFolder, fileName, is));
						Drawable drawable = new BitmapDrawable(bitmap);
						ImageHandler imageHandler = new ImageHandler(
								AsyncImageLoader.this, Looper.getMainLooper(),
								imageCallback, imageUrl);
						Message message = imageHandler.obtainMessage(0,
								drawable);
						imageHandler.sendMessage(message);
					}
				}
			}).start();
		}
	}
}
