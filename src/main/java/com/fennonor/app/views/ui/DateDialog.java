/*
 * Builds its whole layout in code: a vertical column holding a title, a message, a single-line
 * numeric input and a row of two equal buttons. Each view gets a fixed resource id, so callers
 * find them with findViewById to set text and listeners; the dialog itself attaches none.
 */
package com.fennonor.app.views.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.mycardtoon.activity.R;

/**
 * Prompt with a title, a message, a day-count input and cancel/ok buttons; the caller fills the
 * texts and sets the button listeners.
 */
public class DateDialog extends Dialog {

	public DateDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView, because the framework refuses window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 12 dp converted to pixels; at density 2.0 that is 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setId(R.id.dialog_title);
		title.setTextSize(18);
		root.addView(title);
		TextView content = new TextView(context);
		content.setId(R.id.dialog_content);
		content.setPadding(0, pad, 0, pad);
		root.addView(content);
		EditText days = new EditText(context);
		days.setId(R.id.dialog_input_days);
		// Brings up the number keypad and accepts digits only.
		days.setInputType(InputType.TYPE_CLASS_NUMBER);
		days.setSingleLine();
		root.addView(days);

		LinearLayout buttons = new LinearLayout(context);
		root.addView(buttons);
		Button cancel = new Button(context);
		cancel.setId(R.id.dialog_button_cancel);
		cancel.setText(R.string.vision_cancel);
		// Zero width with weight 1 on both buttons splits the row into equal halves.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button ok = new Button(context);
		ok.setId(R.id.dialog_button_ok);
		ok.setText(R.string.vision_sure);
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setContentView(root);
	}
}
