/*
 * Asks for confirmation in a dialog titled with the number, then places the call directly, or
 * shows a toast when the device has no phone radio.
 */
package com.fennonor.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.fennonor.mycardtoon.activity.R;

public class PhoneCallHelper {

	/**
	 * Only PHONE_TYPE_NONE counts as no telephony; any other type is treated as able to call.
	 */
	private static boolean isPhoneDevice(Context aContext) {
		TelephonyManager telephony = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}

	public static void makePhoneCall(final String aTel, final Context aContext) {
		AlertDialog dialog = new AlertDialog.Builder(aContext)
				.setTitle(aContext.getResources().getString(R.string.call) + aTel)
				.setMessage(aContext.getResources().getString(R.string.phone_message))
				.setNeutralButton(aContext.getResources().getString(R.string.phone_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!isPhoneDevice(aContext)) {
							Toast toast = Toast.makeText(aContext,aContext.getResources().getString(R.string.phone_notcall),
									Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						// ACTION_CALL dials at once without the dialer screen and needs the
						// CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aTel));
						aContext.startActivity(intent);
					}
				}).setNegativeButton(aContext.getResources().getString(R.string.phone_cancel), null).create();// 创建对话框
		dialog.show();// 显示对话框
	}
}
