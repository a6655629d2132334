/*
 * Checks the server for a newer build and offers to download it. checkUpdate posts to
 * Constant.GETVERSION with the fetched token appended, stores the server's "ver" in shared
 * preferences, and opens the update dialog only when that number is above the installed
 * versionCode. The listener gets onFinish after any "0" result, with or without a dialog, and
 * onFailed for any other result or a network failure.
 */
package com.fennonor.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fennonor.app.constant.Constant;
import com.fennonor.app.wcf.BaseService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Asks the server for the latest version (Constant.GETVERSION). When its "ver" is above the
 * installed version code, a dialog offers the "file" it names under Constant.downloadDir.
 */
public class UpdateVersionHelper {
	/** True while the update dialog is open. */
	public boolean isShowing = false;
	/**
	 * Used both to build the dialog and to start the viewer activity, from inside the request
	 * callback.
	 */
	private final Context context;

	public UpdateVersionHelper(Context context) {
		this.context = context;
	}

	public void checkUpdate(final PostRecordResponseListener listener) {
		// Stays "" when FetchToken throws, so the request still goes out with nothing appended to
		// the URL.
		String token = "";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		BaseService.newClient().post(Constant.GETVERSION + token, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// A missing "result" reads as "", so it also counts as a failure and the server's
				// "reason" goes to onFailed.
				if (!"0".equals(response.optString("result"))) {
					listener.onFailed(response.optString("reason"));
					return;
				}
				// optInt gives 0 when "ver" is missing or not a number, so no dialog opens for an
				// installed code of 0 or more.
				int ver = response.optInt("ver");
				SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.SERVERVERSIONNUM, ver + "");
				// Example: server ver 12 and installed 11 opens the dialog; an installed 12 or 13
				// does not.
				if (ver > VersionHelper.getVersionCode(context)) {
					showUpdateDialog(Constant.BaseUrl + Constant.downloadDir + response.optString("file"));
				}
				// Runs right after show(), not after the user answers the dialog.
				listener.onFinish(response.optString("reason"));
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				listener.onFailed(context.getResources().getString(R.string.network_connection_isfailed));
			}
		});
	}

	private void showUpdateDialog(final String url) {
		// Cleared only by the dismiss listener, so it stays true until either button or the back
		// key closes the dialog.
		isShowing = true;
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.attention))
				.setMessage(context.getResources().getString(R.string.update_version_found))
				.setPositiveButton(context.getResources().getString(R.string.vision_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The system picks the app that handles ACTION_VIEW for this
								// download URL.
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.vision_cancel), null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowing = false;
					}
				}).show();
	}
}
