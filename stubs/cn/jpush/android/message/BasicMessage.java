// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the push SDK's BasicMessage (no registry serves it): a message with only the shared fields, like PushMessage. */
public final class BasicMessage extends AbstractMessage {
	@Override
	protected boolean parseSpecific(Context context, JSONObject json) {
		return false;
	}

	@Override
	public void display(Context context) {
	}
}
