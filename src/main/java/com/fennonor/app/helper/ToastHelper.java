/*
 * Shows a toast centred on screen, long or short as asked, and does nothing when the context is
 * null.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper
{
	public static void showMsg(Context context, String strMsg, Boolean isLong)
	{
		if(context != null){
		Toast toast = Toast.makeText(context, strMsg,
				isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		}
	}
}
