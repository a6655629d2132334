// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the push SDK's handler of DownloadService (no registry serves it). DownloadService
 * sends it 0 when there is no external storage; the notice the SDK showed then is not in the tree.
 */
final class MessageHandler extends Handler {
	final DownloadService service;
	final Context context;

	MessageHandler(DownloadService service, Context context) {
		this.service = service;
		this.context = context;
	}
}
