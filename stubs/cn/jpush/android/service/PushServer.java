// Stand-in for the push server, which can't be had here (see the class comment).
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the push server, which can't be had. It runs on this machine, in the app's process:
 * it gives each device (known by its udid) a uid and a registration id, and sends a message by
 * handing it to the device side, PushService, as the server's connection would.
 */
public final class PushServer {
	static final String EXTRA_MSG_ID = "msg_id";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_TEXT = "text";
	static final String EXTRA_CONTENT_TYPE = "content_type";

	private static final ArrayList<String> devices = new ArrayList<String>();
	private static long lastMsgId;

	static synchronized long register(String udid) {
		if (!devices.contains(udid)) {
			devices.add(udid);
		}
		return devices.indexOf(udid) + 1;
	}

	static String registrationId(long uid) {
		return String.format(Locale.US, "%012x", uid);
	}

	/** A custom message; contentType carries the app's command ("b6", "b2|cid"). Returns its id. */
	public static long sendMessage(Context context, String message, String contentType) {
		return send(context, new Intent().putExtra(EXTRA_TEXT, message).putExtra(EXTRA_CONTENT_TYPE, contentType));
	}

	/** A notification for the device to post. Returns its id. */
	public static long sendNotification(Context context, String title, String text) {
		return send(context, new Intent().putExtra(EXTRA_TITLE, title).putExtra(EXTRA_TEXT, text));
	}

	private static synchronized long send(Context context, Intent message) {
		message.setClass(context, PushService.class).putExtra(EXTRA_MSG_ID, ++lastMsgId);
		context.startService(message);
		return lastMsgId;
	}
}
