/*
 * Creates a title-less dialog whose only content is a ListView with the id R.id.listview. Callers
 * find the list by that id and fill it.
 */
package com.fennonor.app.views.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.fennonor.mycardtoon.activity.R;

/**
 * Bottom dialog holding one list (R.id.listview) that the caller fills with the choices.
 */
public class SelectorDialog extends Dialog {

	public SelectorDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(context);
		listView.setId(R.id.listview);
		setContentView(listView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window is set to the full screen width, and its height follows the list's rows
		// instead of filling the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
