/*
 * Dismisses the on-screen keyboard through InputMethodManager, using the focused view's window
 * token; when nothing has focus the call is skipped.
 */
package com.fennonor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class inputMethodHelper {

	/** Hides the soft keyboard of the view that has focus. */
	public void inputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
