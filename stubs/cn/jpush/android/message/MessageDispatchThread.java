// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

/**
 * Stand-in for the push SDK's MessageDispatchThread (no registry serves it): fetches a message's
 * resources, then shows it and reports the result.
 */
final class MessageDispatchThread extends Thread {
	private final NotificationMessage owner;
	private final NotificationMessage message;
	private final Context context;
	private final int resultCode;

	MessageDispatchThread(NotificationMessage owner, NotificationMessage message, Context context, int resultCode) {
		this.owner = owner;
		this.message = message;
		this.context = context;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {
		if (message.downloadUrls != null && AbstractMessage.prepareResources(context, message) == null) {
			return;
		}
		NotificationMessage.presentMessage(owner, message, context);
		ServiceInterface.reportMessageResult(message.msgId, resultCode, context);
	}
}
