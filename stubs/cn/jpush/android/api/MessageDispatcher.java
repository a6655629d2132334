// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.GlobalState;
import cn.jpush.android.message.AbstractMessage;

import java.util.HashMap;

/** Stand-in for the push SDK's MessageDispatcher (no registry serves it): notification ids and notifications for DownloadService. */
public final class MessageDispatcher {
	/** One id per message and kind (0 the message, 1 its download). */
	public static int generateNotificationId(AbstractMessage message, int kind) {
		return 31 * (message.msgId == null ? 0 : message.msgId.hashCode()) + kind;
	}

	/** A popup's target is a broadcast to PushReceiver, any other an activity. */
	public static Notification buildNotification(Context context, int id, Intent target, AbstractMessage message,
			boolean custom, boolean popup) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = popup ? PendingIntent.getBroadcast(context, id, target, flags)
				: PendingIntent.getActivity(context, id, target, flags);
		Notification notification = new Notification(GlobalState.notificationIcon, message.content,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, message.title, message.content, pi);
		return notification;
	}

	/** The app's resource ids of the given type for the names that exist. */
	public static HashMap<String, Integer> queryIds(String type, String[] names) {
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		Context context = GlobalState.context;
		for (String name : names) {
			int id = context.getResources().getIdentifier(name, type, context.getPackageName());
			if (id != 0) {
				ids.put(name, id);
			}
		}
		return ids;
	}
}
