package com.fennonor.app.helper;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class VersionHelper {

	/** The installed versionCode, sent as "ver" with every request. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Falls back to 0, so any positive server "ver" looks newer.
			return 0;
		}
	}
}
