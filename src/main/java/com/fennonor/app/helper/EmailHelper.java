/*
 * Opens the system chooser for an ACTION_SEND mail intent to a single receiver, with the subject
 * and body as extras.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.content.Intent;

import com.fennonor.mycardtoon.activity.R;

public class EmailHelper {
	public static void sendEmail(final Context context, String receiver,
			String subject, String content) {
		String[] receivers = new String[] { receiver };
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, receivers);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.choose_email)));
	}
}
