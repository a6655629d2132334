/*
 * Handler that passes a message's Drawable payload to the stored callback, together with the URL
 * given at construction.
 */
package com.fennonor.app.helper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageHandler extends Handler {
	final AsyncImageLoader loader;
	private final AsyncImageLoader.ImageCallback imageCallback;
	private final String url;

	public ImageHandler(AsyncImageLoader loader, Looper looper,
			AsyncImageLoader.ImageCallback callback, String url) {
		// The looper passed in decides which thread handleMessage runs on; AsyncImageLoader passes
		// the main looper.
		super(looper);
		this.loader = loader;
		imageCallback = callback;
		this.url = url;
	}

	@Override
	public void handleMessage(Message msg) {
		// Passes the URL this load asked for, whatever loads came after it.
		imageCallback.imageLoaded((Drawable) msg.obj, url);
	}
}
