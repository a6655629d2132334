package com.fennonor.app.helper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the looper it is given and passes the loaded drawable to the callback.
 */
class ImageHandler extends Handler {
	final AsyncImageLoader loader;
	private final AsyncImageLoader.ImageCallback imageCallback;

	public ImageHandler(AsyncImageLoader loader, Looper looper,
			AsyncImageLoader.ImageCallback callback) {
		super(looper);
		this.loader = loader;
		imageCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		// Passes the loader's current filePath rather than the URL requested, so it reflects the
		// most recent loadDrawable call.
		imageCallback.imageLoaded((Drawable) msg.obj, loader.filePath);
	}
}
