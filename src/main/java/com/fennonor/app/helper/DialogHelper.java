package com.fennonor.app.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.fennonor.mycardtoon.activity.R;

public class DialogHelper {

	/** A spinner with msg; the caller shows and dismisses it. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Taps outside do not dismiss it, but the back key still does.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** Tells the user there is no network, only when there is none. */
	public static void showNoNetWorkDialog(Context context) {
		// -1 is NetworkUtil's value for no connected network.
		if (NetworkUtil.isNetworkEnabled(context) == -1) {
			showMessage(context, R.string.network_connection_isfailed);
		}
	}

	/** Tells the user the shop has not paid for this feature. */
	public static void showPaymentDialog(Context context) {
		showMessage(context, R.string.shop_info_nocharge);
	}

	private static void showMessage(Context context, int message) {
		// The button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.attention))
				.setMessage(context.getResources().getString(message))
				.setPositiveButton(context.getResources().getString(R.string.vision_sure), null)
				.show();
	}
}
