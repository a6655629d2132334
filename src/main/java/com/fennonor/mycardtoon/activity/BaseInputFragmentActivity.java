/*
 * Fragment-activity base that hides the tab bar when the root layout shrinks and shows it again
 * when the layout grows. ResizeLayout's size callback becomes a message sent to a handler, which
 * toggles tabHost. Subclasses must assign tabHost, or nothing is toggled.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.fennonor.app.views.ui.ResizeLayout;
import com.fennonor.app.views.ui.ResizeLayout.OnResizeListener;

public class BaseInputFragmentActivity extends BaseFragmentActivity {

	private static final String TAG = "BaseInputFragmentActivity";
	private static final int SMALLER = 2;
	private static final int BIGGER = 1;
	private static final int MSG_RESIZE = 1;
	public BaseFragmentTagHost tabHost;
	

	private InputHandler mHandler = new InputHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_activity);

		ResizeLayout layout = (ResizeLayout) findViewById(R.id.root_layout);
		layout.setOnResizeListener(new OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				// Example: a height change from 1200 to 700 gives SMALLER and hides the tabs;
				// going back to 1200, or keeping the same height, gives BIGGER and shows them.
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				// The message is queued, so the visibility change runs after the resize callback
				// returns rather than inside it.
				mHandler.sendMessage(msg);

			}
		});

		Log.e("InputFragmentActivity", "base oncreate");

	}

	@Override
	public void reloadData() {

	}
	

	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:

				if (msg.arg1 == BIGGER) {
					if (tabHost != null) {
						Log.e(TAG, "show taghost");
						tabHost.setVisibility(View.VISIBLE);
					}

				} else {
					if (tabHost != null) {
						Log.e(TAG, "hide taghost");
						tabHost.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	}

	
}
