// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import android.os.Handler;

/** Stand-in for the push SDK's handler of InAppView (no registry serves it); InAppView posts nothing to it. */
final class MessageHandler extends Handler {
	final InAppView view;

	MessageHandler(InAppView view) {
		this.view = view;
	}
}
