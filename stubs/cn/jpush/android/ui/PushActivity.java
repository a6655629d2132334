// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.message.AbstractMessage;
import cn.jpush.android.message.InAppView;

/**
 * Stand-in for the push SDK's PushActivity (no registry serves it): shows a popup message's page
 * in the first commit's InAppView; its right button closes the screen.
 */
public class PushActivity extends Activity {
	public static final String EXTRA_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbstractMessage message = (AbstractMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
		if (message == null) {
			finish();
			return;
		}
		InAppView view = new InAppView(this, message);
		view.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view.showContent(message.targetUrl, true, false);
		setContentView(view);
	}
}
