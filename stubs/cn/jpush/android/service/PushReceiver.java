// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for the push SDK's PushReceiver (no registry serves it): a tapped push notification
 * becomes the app's notification-opened broadcast; any other intent (re)starts PushService.
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_OPEN = "cn.jpush.android.service.PushReceiver.OPEN";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_OPEN.equals(intent.getAction())) {
			PushService.broadcast(context, JPushInterface.ACTION_NOTIFICATION_OPENED, intent.getExtras());
		} else {
			context.startService(new Intent(context, PushService.class));
		}
	}
}
