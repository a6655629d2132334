/*
 * Runs message downloads on the IntentService worker thread and reports them through status-bar
 * notifications. Each intent carries a serialized message under the strings[2] key. onHandleIntent
 * checks the storage state and the message flags, records the message in the static pendingTasks
 * queue, and decides whether its notification may show at once. It then hands the work to a
 * DownloadTask with a DownloadCallback. The static helpers showResultNotification and
 * handleDownloadComplete take the service as an argument and use its notificationManager, so they
 * need an instance whose onCreate has already run.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.GlobalState;
import cn.jpush.android.api.MessageDispatcher;
import cn.jpush.android.message.AbstractMessage;
import cn.jpush.android.message.MessageRules;
import cn.jpush.android.message.NotificationMessage;
import cn.jpush.android.message.PushDatabase;
import cn.jpush.android.storage.DeviceHelper;
import cn.jpush.android.storage.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {
	
	/**
	 * Static, so one Bundle is shared by every service instance and passed to each DownloadTask;
	 * onCreate creates it only the first time.
	 */
	private static Bundle extras;
	
	Handler uiHandler = new UiHandler(this);
	
	NotificationManager notificationManager; 
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * The view and layout ids stay 0 until onCreate resolves them. A layoutId of 0 or null makes
	 * updateProgressNotification fall back to the standard notification text.
	 */
	private Integer titleViewId = 0;
	private Integer progressViewId = 0;
	private Integer iconViewId = 0;
	private Integer progressTextViewId = 0;
	private Integer layoutId = 0;
	
	private MessageHandler messageHandler;
	
	/**
	 * Overwritten by each incoming intent, so it only ever refers to the task being handled now.
	 */
	AbstractMessage currentTask;
	
	/**
	 * Public and static, so the queue is shared across service instances and with static callers
	 * such as requeuePending.
	 */
	public static ConcurrentLinkedQueue<AbstractMessage> pendingTasks = new ConcurrentLinkedQueue<AbstractMessage>();
	
	/**
	 * Drains the whole queue and dispatches every pinned message through ServiceInterface.
	 * Unpinned messages are collected and offered back afterwards, keeping their relative order.
	 * Anything another thread adds during the drain can be polled in the same loop, and it ends up
	 * ahead of the re-offered messages.
	 */
	public static void requeuePending(Context c) {
		int i = pendingTasks.size();
		
		(new StringBuilder(strings[14])).append(i).toString();
		Logger.debug();
		ArrayList kept = new ArrayList();
		do {
			AbstractMessage message = (AbstractMessage) pendingTasks.poll();
			if (message == null) {
				break;
			}
			if (message.pinned) {
				(new StringBuilder(strings[15])).append(message.msgId).toString();
				Logger.debug();
				ServiceInterface.dispatchMessage(c, message);
			} else {
				Logger.verbose();
				kept.add(message);
			}
		} while (true);

		AbstractMessage queued;
		for (Iterator iterator = kept.iterator(); iterator.hasNext(); pendingTasks.offer(queued)) {
			queued = (AbstractMessage) iterator.next();
		}
	}
	
	/**
	 * Builds one Notification lazily and reuses it for every later update of this instance,
	 * changing only the content each time.
	 */
	final void updateProgressNotification(AbstractMessage message, int notificationId, long downloaded, long total) {
		if(notification == null){
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
		}
		
		String title = message.content;
		String content = strings[13];
		// The float division avoids integer truncation: 512 of 2048 gives 0.25 * 100 = 25. With
		// total 0, as in the 0L, 0L call from onHandleIntent, 0/0 is NaN and casts to 0.
		int progress = (int)((float) downloaded / total * 100F);
		if(total > 0) content = content + progress + "";
		if(layoutId != null && layoutId > 0){
			// The title and icon are written only when the views are first built. Later calls
			// update just the progress text and the bar.
			if (remoteViews == null) {
				remoteViews = new RemoteViews(getPackageName(), layoutId);
				remoteViews.setTextViewText(titleViewId, title);
				remoteViews.setImageViewResource(iconViewId, GlobalState.notificationIcon);
			} 
			remoteViews.setTextViewText(progressTextViewId, progress + "");
			remoteViews.setProgressBar(progressViewId, 100, progress, false);
			notification.contentView = remoteViews;
		}else{
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, title, content, contentIntent);
		}
		notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * For a popup message, unless skipPopup is set, the tap goes to PushReceiver with the message
	 * attached and statusText set by isCustom. Otherwise DeviceHelper builds the target intent.
	 */
	final void showTaskNotification(AbstractMessage message, boolean skipPopup) {
		boolean iscustom = message.isCustom();
		Intent targetIntent;
		boolean isPopup;
		if (message.isPopup() && !skipPopup) {
			isPopup = true;
			Intent intent = new Intent();
			intent.putExtra(strings[2], message);
			intent.setClass(getApplicationContext(), PushReceiver.class);
			intent.setAction(strings[18]);
			String s;
			if (message.isCustom()) {
				s = strings[16];
			} else {
				s = strings[17];
			}
			message.statusText = s;
			targetIntent = intent;
			
		} else {
			targetIntent = DeviceHelper.buildMessageIntent(getApplicationContext(), message, false);
			isPopup = false;
			
		}
		// The id is generated with 0 here, while onHandleIntent generates the progress
		// notification's id with 1.
		int i = MessageDispatcher.generateNotificationId(message, 0);
		Notification notification = MessageDispatcher.buildNotification(getApplicationContext(), i, targetIntent, message, iscustom, isPopup);
		if(notification != null){
			notificationManager.notify(i, notification);
		}else{
			Logger.error();
		}	
	}
	
	/**
	 * Does nothing for result 0 or for cached messages. Results 2 and 3 post an insistent
	 * notification, result 1 posts an ongoing one, and any other value returns without posting.
	 */
	static void showResultNotification(DownloadService service, int notificationId, AbstractMessage message, int result) {
		if (result != 0 && !message.isCached()) {
			int flags = Notification.FLAG_INSISTENT;
			String text;
			if (2 == result) {
				text = strings[20];
			} else if (3 == result) {
				text = strings[19];
			} else {
				if (1 != result) {
					return;
				}
				text = strings[21];
				flags = Notification.FLAG_ONGOING_EVENT;
			}
			String title = message.content;
			Intent intent = new Intent();
			// A retryable result restarts the download when the notification is tapped
			if (DownloadTask.canRetry(result)) {
				intent.setClass(service.getApplicationContext(), DownloadService.class);
				message.downloadState = -1;
				intent.putExtra(strings[2], message);
			}
			Notification resultNotification = new Notification();
			resultNotification.icon = android.R.drawable.stat_sys_download_done;
			resultNotification.when = System.currentTimeMillis();
			resultNotification.flags = flags;
			// FLAG_UPDATE_CURRENT with notificationId as the request code replaces the extras of
			// an earlier pending intent for the same id. A non-retryable result therefore leaves
			// the notification with an empty intent.
			PendingIntent pendingIntent = PendingIntent.getService(service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			resultNotification.setLatestEventInfo(service.getApplicationContext(), title, text, pendingIntent);
			service.notificationManager.notify(notificationId, resultNotification);
		}
	}
	
	/**
	 * Cached messages are only broadcast. A popup message with a local file is saved to
	 * PushDatabase and then shown or installed, and a full-screen message with a file gets its
	 * notification. isPopup is assumed to imply a NotificationMessage, given the cast.
	 */
	static void handleDownloadComplete(DownloadService service, AbstractMessage message) {
		if (message.isCached()) {
			DeviceHelper.sendMessageBroadcast(service.getApplicationContext(), message);
		} else {
			String path = message.localSource;
			if (message.isPopup() && !TextUtils.isEmpty(path)) {
				NotificationMessage notificationMessage = (NotificationMessage) message;
				String label = notificationMessage.hasLabel ? notificationMessage.label : strings[11];
				PackageInfo info = null;
				try {
					info = service.getPackageManager().getPackageArchiveInfo(path, 16384);
				} catch (Exception e) {
					Logger.logException();
				}
				String packageName;
				if (info != null) {
					packageName = info.packageName;
				} else {
					packageName = "";
				}
				// The package name read from the archive wins. The message's own packageName is
				// used only when the archive yields none, for example when parsing throws or
				// returns null.
				PushDatabase.save(service, message,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(notificationMessage.packageName) ? notificationMessage.packageName : packageName, label);
				// When the display-mode check passes, skipPopup is true, so the notification uses
				// the DeviceHelper intent and the install is not started here.
				if (MessageRules.checkDisplayMode(notificationMessage.autoStart, notificationMessage.displayMode, service.getApplicationContext())) {
					service.showTaskNotification(message, true);
				} else {
					if (notificationMessage.showNotification) {
						service.showTaskNotification(message, false);
					}
					if (notificationMessage.autoOpen) {
						DeviceHelper.installApk(service.getApplicationContext(), path);
					}
					if (!notificationMessage.showNotification && !notificationMessage.autoOpen) {
						Logger.debug();
					}
				}
			} else if (message.isFullScreen() && !TextUtils.isEmpty(path)) {
				service.showTaskNotification(message, false);
			} else {
				(new StringBuilder(strings[12])).append(path).toString();
				Logger.debug();
			}
		}
	}
	
	/**
	 * ConcurrentLinkedQueue.size() walks the whole queue, so the result can be stale while other
	 * threads add or poll.
	 */
	public static boolean hasPendingTasks() {
		return pendingTasks.size() > 0;
	}	

	public DownloadService() {
		// The name given to IntentService becomes the name of its worker thread.
		super(strings[0]);
	}

	@Override
	public void onCreate() {
		Logger.debug();
		super.onCreate();
		messageHandler = new MessageHandler(this, getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(strings[7]);
		if (extras == null) {
			extras = new Bundle();
		}
		try{
			// layoutId is an instance field that starts at 0, so each new instance repeats the
			// lookup. Any exception leaves the defaults at 0, which selects the plain notification
			// path.
			if(layoutId == 0){
				HashMap<String, Integer> map = MessageDispatcher.queryIds(strings[9], new String[]{strings[6]});
				if(map.size() > 0){ 
					layoutId = map.get(strings[6]);
				}
				
				String[] strs = new String[]{strings[5], strings[10], strings[3], strings[4]};
				map = MessageDispatcher.queryIds(strings[8], strs);
				if(map.size() > 0){ 
					titleViewId = map.get(strings[5]);
					progressViewId = map.get(strings[10]);
					iconViewId = map.get(strings[3]);
					progressTextViewId = map.get(strings[4]);
				}
			}
		}catch(Exception e){Logger.logException();}
	}

	@Override
	public void onDestroy() {
		Logger.debug();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug();
		currentTask = (AbstractMessage) intent.getSerializableExtra(strings[2]);
		int notificationId;
		boolean showImmediately;
		if (currentTask == null) {
			Logger.warn();
			return;
		}
		if (Environment.getExternalStorageState().equals(strings[1])) {
			if (currentTask.sticky) {
				Logger.debug();
				return;
			} else {
				if (currentTask.hidden) {
					ServiceInterface.reportAction(currentTask.msgId, 1012, this);
				}
				// contains() uses equals(), so a message that is already queued is not added
				// twice.
				if (!pendingTasks.contains(currentTask)) {
					pendingTasks.offer(currentTask);
				}
				notificationId = MessageDispatcher.generateNotificationId(currentTask, 1);
				AbstractMessage message = currentTask;
				// showImmediately is true for cached messages, for popups that pass the
				// display-mode check, and for full-screen messages. A popup that fails the check
				// gets a progress notification at 0 instead.
				if (message.isCached()) {
					showImmediately = true;
				} else {
					boolean displayAllowed = false;
					if (message.isPopup()) {
						NotificationMessage notificationMessage = (NotificationMessage) message;
						if (MessageRules.checkDisplayMode(notificationMessage.autoStart, notificationMessage.displayMode, this)) {
							displayAllowed = true;
						} else {
							displayAllowed = false;
							updateProgressNotification(message, notificationId, 0L, 0L);
						}
					}
					if (displayAllowed || message.isFullScreen()) {
						showImmediately = true;
					} else {
						showImmediately = false;
					}
				}
			}
		} else {
			Logger.warn();
			messageHandler.sendEmptyMessage(0);
			return;
		}
		// Lowers the priority of the shared worker thread, which stays lowered for later intents
		// handled on it.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		new DownloadTask(this, currentTask, extras, new DownloadCallback(this, showImmediately, notificationId), 3000);
	}
	
	static final String strings[];

	// Decodes the XOR-obfuscated string table
	static {
		// Fills 22 slots: step starts at -1 and the first value goes to index 0. After each store,
		// index becomes step + 2 and step grows by one, so the value stored when step reaches 20
		// lands at index 21 and ends the loop.
		String as[] = new String[22];
		int index = 0;
		String s = "";
		int step = -1;
		decode:
		while (true) {
			char[] chars = s.toCharArray();
			int length = chars.length;
			int pos = 0;
			boolean checkEnd = length > 1;
			while (true) {
				if (!checkEnd) {
					int key;
					// Each character is XORed with one of five keys chosen by its position modulo
					// 5.
					switch (pos % 5) {
						case 0:
							key = 103;
							break;
						case 1:
							key = 89;
							break;
						case 2:
							key = 95;
							break;
						case 3:
							key = 91;
							break;
						default:
							key = 119;
							break;
					}
					chars[pos] = (char) (key ^ chars[pos]);
					pos++;
					checkEnd = true;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					as[index] = value;
					if (step == 20) {
						strings = as;
						break decode;
					}
					index = step + 2;
					s = "";
					step = step + 1;
					continue decode;
				}
				checkEnd = false;
			}
		}
	}
}
