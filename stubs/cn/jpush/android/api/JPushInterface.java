// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.jpush.android.service.PushService;

import java.util.UUID;

/**
 * Stand-in for the push SDK's JPushInterface (no registry serves it): the actions and extras that
 * the SDK broadcasts to the app's receiver, and the calls the screens make. The values are this
 * stand-in's own. Nothing in the app calls the SDK's init, so a resumed screen starts PushService,
 * which registers the device with the push server stand-in.
 */
public final class JPushInterface {
	private static final String PREFIX = "cn.jpush.android.api.";
	public static final String ACTION_REGISTRATION_ID = PREFIX + "REGISTRATION_ID";
	public static final String ACTION_UNREGISTER = PREFIX + "UNREGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = PREFIX + "MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = PREFIX + "NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = PREFIX + "NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = PREFIX + "RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = PREFIX + "extra.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = PREFIX + "extra.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = PREFIX + "extra.CONTENT_TYPE";
	public static final String EXTRA_NOTIFICATION_ID = PREFIX + "extra.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = PREFIX + "extra.EXTRA";

	public static void onResume(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	/** The SDK's page statistics are not kept by this stand-in. */
	public static void onPause(Context context) {
	}

	/** The id the push server gave this device; empty until it has registered. */
	public static String getRegistrationID(Context context) {
		return PushService.readString(context);
	}

	/** This device's id: its Android id, or a random one kept from the first call. */
	public static String getUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PushService.class.getName(), Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (udid == null || udid.length() == 0) {
				udid = UUID.randomUUID().toString();
			}
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}
}
