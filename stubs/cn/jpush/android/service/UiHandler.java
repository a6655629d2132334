// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.os.Handler;

/** Stand-in for the push SDK's UiHandler of DownloadService (no registry serves it); DownloadService posts nothing to it. */
final class UiHandler extends Handler {
	final DownloadService service;

	UiHandler(DownloadService service) {
		this.service = service;
	}
}
