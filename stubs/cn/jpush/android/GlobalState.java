// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android;

import android.content.Context;

/**
 * Stand-in for the push SDK's GlobalState (no registry serves it): the SDK-wide settings that the
 * cn.jpush files read. PushService sets the context when it starts.
 */
public final class GlobalState {
	public static Context context;
	public static String appKey;
	public static String extraInfo;
	public static String defaultTargetUrl;
	public static boolean skipActivityCheck;
	public static int notificationIcon = android.R.drawable.stat_notify_chat;
}
