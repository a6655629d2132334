// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import android.content.Context;

import org.json.JSONArray;

/** Stand-in for the push SDK's ReportTask (no registry serves it): sends JsonFileCache's reports off the caller's thread. */
final class ReportTask implements Runnable {
	private final Context context;
	private final JSONArray reports;
	private final ReportCallback callback;

	ReportTask(Context context, JSONArray reports, ReportCallback callback) {
		this.context = context;
		this.reports = reports;
		this.callback = callback;
	}

	@Override
	public void run() {
		JsonFileCache.sendReports(context, reports, callback);
	}
}
