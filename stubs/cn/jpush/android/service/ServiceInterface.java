// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.jpush.android.message.AbstractMessage;
import cn.jpush.android.ui.PushActivity;

/**
 * Stand-in for the push SDK's ServiceInterface (no registry serves it). A message's status reports
 * go to the log, and its connection settings are ignored, as there is no push server connection.
 */
public final class ServiceInterface {
	public static void setTokenCount(int count) { }
	public static void setSettingCount(int count) { }
	public static void setChannel(String value) { }
	public static void setStartServiceInterval(String value) { }

	public static void reportStatus(String msgId, int code, Context context) {
		reportStatusWithData(msgId, code, null, context);
	}

	public static void reportAction(String msgId, int code, Context context) {
		reportStatusWithData(msgId, code, null, context);
	}

	public static void reportMessageResult(String msgId, int code, Context context) {
		reportStatusWithData(msgId, code, null, context);
	}

	public static void reportStatusWithData(String msgId, int code, String data, Context context) {
		Log.i("PushService", "report " + msgId + " " + code + (data == null ? "" : " " + data));
	}

	public static void dispatchMessage(Context context, AbstractMessage message) {
		message.display(context);
	}

	/** Shows the message on its own screen, PushActivity. */
	public static void showPopupMessage(Context context, AbstractMessage message) {
		Intent intent = new Intent(context, PushActivity.class).putExtra(PushActivity.EXTRA_MESSAGE, message);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Restarts PushService every heartbeat interval (seconds) through AlarmReceiver. */
	public static void updateHeartbeat(Context context) {
		long interval = PushService.heartBeatInterval * 1000L;
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pi);
	}
}
