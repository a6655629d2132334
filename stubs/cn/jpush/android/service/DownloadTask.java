// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.message.AbstractMessage;
import cn.jpush.android.storage.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the push SDK's DownloadTask (no registry serves it): downloads a message's target
 * file on DownloadService's worker thread, reporting progress and the result to the callback.
 */
final class DownloadTask {
	static final int DONE = 0;
	static final int FAILED = 2;
	static final int INVALID = 3;

	/** A failed download can be tried again; a bad address can't. */
	static boolean canRetry(int result) {
		return result == FAILED;
	}

	DownloadTask(DownloadService service, AbstractMessage message, Bundle extras, DownloadCallback callback, int timeout) {
		int result = FAILED;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(message.targetUrl).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			long total = conn.getContentLength();
			File file = new File(StorageDirs.getPackageSubDir(service, message.msgId),
					Uri.parse(message.targetUrl).getLastPathSegment());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				callback.onProgress(message, done, total);
			}
			out.close();
			in.close();
			message.setLocalSource(file.getPath());
			result = DONE;
		} catch (MalformedURLException e) {
			result = INVALID;
		} catch (IOException e) {
			result = FAILED;
		}
		callback.onFinish(message, result);
	}
}
