/*
 * Answers whether this app is in the foreground by scanning the system's list of running
 * processes.
 */
package com.fennonor.app.helper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class AppOnForegroundHelper {

	/** True while this app's process is the one in the foreground. */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and the app is then reported as not in the
		// foreground.
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			// This matches on the package name, so app processes with other names never count.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
