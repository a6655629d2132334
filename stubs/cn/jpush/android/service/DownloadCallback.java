// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import cn.jpush.android.message.AbstractMessage;

/**
 * Stand-in for the push SDK's DownloadCallback (no registry serves it): shows a download's progress
 * unless the message is shown at once, then hands the result to DownloadService.
 */
final class DownloadCallback {
	private final DownloadService service;
	private final boolean showImmediately;
	private final int notificationId;
	private int lastPercent = -1;

	DownloadCallback(DownloadService service, boolean showImmediately, int notificationId) {
		this.service = service;
		this.showImmediately = showImmediately;
		this.notificationId = notificationId;
	}

	void onProgress(AbstractMessage message, long done, long total) {
		int percent = total > 0 ? (int) (done * 100 / total) : 0;
		if (!showImmediately && percent != lastPercent) {
			lastPercent = percent;
			service.updateProgressNotification(message, notificationId, done, total);
		}
	}

	void onFinish(AbstractMessage message, int result) {
		if (!showImmediately) {
			service.notificationManager.cancel(notificationId);
		}
		if (result == DownloadTask.DONE) {
			DownloadService.pendingTasks.remove(message);
			DownloadService.handleDownloadComplete(service, message);
		} else {
			DownloadService.showResultNotification(service, notificationId, message, result);
		}
	}
}
