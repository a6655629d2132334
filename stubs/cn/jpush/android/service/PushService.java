// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.GlobalState;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationHelper;

/**
 * Stand-in for the push SDK's PushService (no registry serves it), the device side of the push
 * connection. On start it registers the device with PushServer once and broadcasts the
 * registration id; a message that PushServer hands over becomes the app's custom-message broadcast,
 * or a notification (NotificationHelper). The connection settings that PushPreferences hands over
 * are ignored, as there is no connection to apply them to.
 */
public class PushService extends Service {
	public static boolean isStarted;
	public static boolean allowVibrate;
	public static boolean allowSound;
	public static boolean notifyEnabled;
	public static boolean vibrateEnabled;
	public static int heartBeatInterval;
	public static int fallbackPort;
	public static int retryBase;
	public static int serverIndex;
	public static long aliasInterval;
	public static String serverDomain;
	public static String notificationType;

	public static void setReportEnabled(boolean on) { }
	public static void setSuspended(boolean on) { }
	public static void setAlarmEnabled(boolean on) { }
	public static void setNeedsKeepAlive(boolean on) { }
	public static void setHeartbeatInterval(int seconds) { }
	public static void setServerPort(int port) { }
	public static void setUdpPort(int port) { }
	public static void setRetryCount(int count) { }
	public static void setServerHost(String host) { }
	public static void setHostIp(String ip) { }
	public static void setPrimaryHost(String host) { }
	public static void setBackupHost(String host) { }

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PushService.class.getName(), Context.MODE_PRIVATE);
	}

	/** The registration id, empty before the device has registered. */
	public static String readString(Context context) {
		return prefs(context).getString("regId", "");
	}

	/** The uid the server gave this device, 0 before it has registered. */
	public static long readLong(Context context) {
		return prefs(context).getLong("uid", 0L);
	}

	/** Sends an SDK broadcast to the app's receivers, which hold the package's push permission. */
	public static void broadcast(Context context, String action, Bundle data) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtras(data);
		context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GlobalState.context = getApplicationContext();
		if (readString(this).length() == 0) {
			long uid = PushServer.register(JPushInterface.getUdid(this));
			String regId = PushServer.registrationId(uid);
			prefs(this).edit().putLong("uid", uid).putString("regId", regId).commit();
			Bundle data = new Bundle();
			data.putString(JPushInterface.EXTRA_REGISTRATION_ID, regId);
			broadcast(this, JPushInterface.ACTION_REGISTRATION_ID, data);
		}
		if (intent != null && intent.hasExtra(PushServer.EXTRA_MSG_ID)) {
			deliver(intent);
		}
		return START_STICKY;
	}

	private void deliver(Intent message) {
		String text = message.getStringExtra(PushServer.EXTRA_TEXT);
		if (message.hasExtra(PushServer.EXTRA_TITLE)) {
			int id = (int) message.getLongExtra(PushServer.EXTRA_MSG_ID, 0L);
			NotificationHelper.show(this, id, message.getStringExtra(PushServer.EXTRA_TITLE), text);
		} else {
			Bundle data = new Bundle();
			data.putString(JPushInterface.EXTRA_MESSAGE, text);
			data.putString(JPushInterface.EXTRA_CONTENT_TYPE, message.getStringExtra(PushServer.EXTRA_CONTENT_TYPE));
			broadcast(this, JPushInterface.ACTION_MESSAGE_RECEIVED, data);
		}
	}
}
