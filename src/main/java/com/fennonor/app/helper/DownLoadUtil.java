package com.fennonor.app.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownLoadUtil {

	/** The body of url, or null when it cannot be fetched. */
	public static InputStream inputStreamFromURL(String url) {
		try {
			// A malformed url also gives null, as MalformedURLException is an IOException. The
			// caller must close the stream.
			return new URL(url).openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
