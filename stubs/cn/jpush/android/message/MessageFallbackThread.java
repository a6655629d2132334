// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

/** Stand-in for the push SDK's MessageFallbackThread (no registry serves it): shows a message as it came and reports the result. */
final class MessageFallbackThread extends Thread {
	private final NotificationMessage message;
	private final Context context;
	private final int resultCode;
	private final NotificationMessage owner;

	MessageFallbackThread(NotificationMessage message, Context context, int resultCode, NotificationMessage owner) {
		this.message = message;
		this.context = context;
		this.resultCode = resultCode;
		this.owner = owner;
	}

	@Override
	public void run() {
		NotificationMessage.presentMessage(owner, message, context);
		ServiceInterface.reportMessageResult(message.msgId, resultCode, context);
	}
}
