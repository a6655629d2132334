// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import android.util.Log;

/**
 * Stand-in for the push SDK's Logger (no registry serves it). The cn.jpush files build their log
 * text and drop it, then call a level method without arguments, so those calls have nothing to
 * write. The tag/message forms go to android.util.Log.
 */
public final class Logger {
	public static void verbose() {}
	public static void debug() {}
	public static void info() {}
	public static void warn() {}
	public static void error() {}
	public static void severe() {}
	public static void log() {}
	public static void v() {}
	public static void d() {}
	public static void i() {}
	public static void w() {}
	public static void e() {}
	public static void logException() {}
	public static void logIoError() {}
	public static void verboseTrace() {}
	public static void debugTrace() {}
	public static void infoTrace() {}

	public static void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
