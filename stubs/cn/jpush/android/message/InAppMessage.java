// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's full-screen InAppMessage (no registry serves it). Its wire format is
 * not in the tree, so it parses nothing; display shows it in PushActivity.
 */
public final class InAppMessage extends AbstractMessage {
	public String mediaUrl;
	public String linkUrl;
	public String messageText;

	public InAppMessage() {
		messageType = 2;
	}

	@Override
	protected boolean parseSpecific(Context context, JSONObject json) {
		return false;
	}

	@Override
	public void display(Context context) {
		ServiceInterface.showPopupMessage(context, this);
	}
}
