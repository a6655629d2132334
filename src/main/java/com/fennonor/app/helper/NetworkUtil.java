package com.fennonor.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** The type of the connected network (ConnectivityManager.TYPE_*), or -1 when there is none. */
	public static int isNetworkEnabled(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting counts as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// 0 is a real result (TYPE_MOBILE), so test against -1, not for a positive value.
		return info.getType();
	}
}
