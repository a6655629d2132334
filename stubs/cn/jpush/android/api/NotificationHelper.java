// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.GlobalState;
import cn.jpush.android.message.NotificationMessage;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

/**
 * Stand-in for the push SDK's NotificationHelper (no registry serves it): posts a push
 * notification whose tap goes to PushReceiver, and tells the app it arrived.
 */
public final class NotificationHelper {
	public static void showNotification(Context context, NotificationMessage message) {
		show(context, MessageDispatcher.generateNotificationId(message, 0), message.messageTitle,
				message.messageContent);
	}

	public static void show(Context context, int id, String title, String text) {
		Bundle data = new Bundle();
		data.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		Intent open = new Intent(context, PushReceiver.class).setAction(PushReceiver.ACTION_OPEN).putExtras(data);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int icon = context.getApplicationInfo().icon;
		Notification notification = new Notification(icon != 0 ? icon : GlobalState.notificationIcon, text,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, text, pi);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
		PushService.broadcast(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, data);
	}
}
