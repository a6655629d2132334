/*
 * Receives JPush broadcasts and acts on the intent action. A new registration id triggers a local
 * broadcast. A custom message becomes a system notification plus an optional command broadcast. An
 * opened notification starts MainActivity in a new task, and other actions are only logged. The
 * NotificationManager and LocalBroadcastManager are fetched lazily and cached in fields, and
 * aContext keeps the context of the latest delivery for sendNotification.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.helper.ScreenManager;

public class JPushReciever extends BroadcastReceiver {
	private static final String TAG = "JPushReciever";
	NotificationManager mNotifMan;
	LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Overwritten on every onReceive and read later by sendNotification, so both see the context
	 * of the same delivery.
	 */
	private Context aContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		aContext = context;
		Bundle bundle = intent.getExtras();
		// printBundle runs before any action check, so the extras of every delivery are logged
		// whatever its action.
		Log.e(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "接收Registration Id : " + regId);
			// Only announces the registration with a local broadcast that carries no extras; the
			// id itself is not passed on.
			getPushRegId(context);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			sendNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.e(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(TAG, "用户点击打开了通知");
			Intent i = new Intent(context, MainActivity.class);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.e(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Log.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 设备注册后发送本地广播
	private void getPushRegId(final Context ctx) {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		}
		Log.e(TAG, "~~~~~~~~~~~~~注册设备ID");
		Intent data = new Intent();
		data.setAction("com.fennonor.mycardtoon.notice.ACTION_PUSHMESSAGE_REG");
		mLocalBroadcastManager.sendBroadcast(new Intent(data));
	}

	/**
	 * 消息推送
	 * 
	 * @param ctx
	 * @param bundle
	 */
	private void sendNotification(final Context ctx, final Bundle bundle) {
		// A null bundle means there is no message or command, so nothing is shown or broadcast.
		if (bundle == null) {
			return;
		}
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String cmd = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);

		Log.e(TAG, "Get MSG:" + message + ",CMD" + cmd);

		if (mNotifMan == null) {
			mNotifMan = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		}

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/"
				+ R.raw.notice);
		// Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, then vibrate 300 ms.
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		Intent intent;
		Log.e("Reviever", "get a message");

		PendingIntent pi = null;
		// Both branches build a launcher-style intent aimed at SplashActivity and differ in the
		// starting intent and in the PendingIntent flags. With FLAG_UPDATE_CURRENT, an existing
		// PendingIntent with request code 0 takes this intent's extras.
		if (ScreenManager.getScreenManager().hasActivity()) {
			intent = new Intent(ctx, ctx.getClass());
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setClass(aContext, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					+ Intent.FLAG_ACTIVITY_NEW_TASK);
			pi = PendingIntent.getActivity(ctx, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			PackageManager pm = ctx.getPackageManager();
			// Starts from the package's launch intent, then setClass redirects it to
			// SplashActivity.
			intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
			intent.setAction("android.intent.action.MAIN");
			intent.setClass(aContext, SplashActivity.class);
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					+ Intent.FLAG_ACTIVITY_NEW_TASK);
			pi = PendingIntent.getActivity(ctx, 0, intent, 0);
		}
		// The notification is only built here and posted at the end, after any command broadcast.
		notification.setLatestEventInfo(ctx, "卡卡兔通知", message, pi);

		// 指令格式为 "命令|参数"，按命令发送对应的本地广播
		if (cmd != null && cmd.length() > 0) {
			String[] cmds;
			String c = cmd;
			String param = "";
			// Example: "b2|123" gives c "b2" and param "123". "b4" has no bar, so c is the whole
			// string and param stays empty. "b2|" splits to one element because trailing empties
			// are dropped, so param is empty too.
			if (cmd.contains("|")) {
				// The bar is a regex metacharacter, so it is escaped to split on a literal bar.
				cmds = cmd.split("\\|");
				c = cmds[0];
				param = cmds.length > 1 ? cmds[1] : "";
				Log.e(TAG, "c:" + c + ",param:" + param);
			}
			// Matching ignores case. Each known command sends one local broadcast action, and b2,
			// b4, b5 and b7 also carry param as cid, aid, aid or tcid. Unknown commands send
			// nothing, but the notification is still posted.
			if (c.equalsIgnoreCase("b1")) {
				Log.e(TAG, "command" + c);
				Intent data1 = new Intent();
				data1.setAction("com.fennonor.mycardtoon.notice.ACTION_B1");
				mLocalBroadcastManager.sendBroadcast(new Intent(data1));
			} else if (c.equalsIgnoreCase("b2")) {
				Intent data2 = new Intent();
				data2.setAction("com.fennonor.mycardtoon.notice.ACTION_B2");
				data2.putExtra("cid", param);
				mLocalBroadcastManager.sendBroadcast(data2);
			} else if (c.equalsIgnoreCase("b3")) {
				Intent data3 = new Intent();
				data3.setAction("com.fennonor.mycardtoon.notice.ACTION_B3");
				mLocalBroadcastManager.sendBroadcast(data3);
			} else if (c.equalsIgnoreCase("b4")) {
				// 新书发现
				Log.e(TAG, "an new book");
				Intent data4 = new Intent();
				data4.setAction("com.fennonor.mycardtoon.notice.ACTION_B4");
				data4.putExtra("aid", param);
				mLocalBroadcastManager.sendBroadcast(data4);
			} else if (c.equalsIgnoreCase("b5")) {
				Intent data5 = new Intent();
				data5.setAction("com.fennonor.mycardtoon.notice.ACTION_B5");
				data5.putExtra("aid", param);
				mLocalBroadcastManager.sendBroadcast(data5);
			} else if (c.equalsIgnoreCase("b6")) {
				// 强制退出
				Log.e(TAG, "强制登出账号后，调整到登录框");
				Intent data6 = new Intent();
				data6.setAction("com.fennonor.mycardtoon.notice.ACTION_B6");
				mLocalBroadcastManager.sendBroadcast(data6);
			} else if (c.equalsIgnoreCase("b7")) {
				Intent data7 = new Intent();
				data7.setAction("com.fennonor.mycardtoon.notice.ACTION_B7");
				data7.putExtra("tcid", param);
				mLocalBroadcastManager.sendBroadcast(data7);
			} else if (c.equalsIgnoreCase("b8")) {
				Intent data8 = new Intent();
				data8.setAction("com.fennonor.mycardtoon.notice.ACTION_B8");
				mLocalBroadcastManager.sendBroadcast(data8);
			} else if (c.equalsIgnoreCase("b9")) {
				Intent data9 = new Intent();
				data9.setAction("com.fennonor.mycardtoon.notice.ACTION_B9");
				mLocalBroadcastManager.sendBroadcast(data9);
			} else if (c.equalsIgnoreCase("b12")) {
				Intent data12 = new Intent();
				data12.setAction("com.fennonor.mycardtoon.notice.ACTION_B12");
				mLocalBroadcastManager.sendBroadcast(data12);
			}
		}
		
		// The message text is the tag and 1 is the id, so a later message with identical text
		// replaces the earlier one, while different texts appear side by side.
		mNotifMan.notify(message, 1, notification);
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Only the notification id is read as an int; every other extra goes through getString,
		// which yields null for a value that is not a String.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
