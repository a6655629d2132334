// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.message.AbstractMessage;

/** Stand-in for the push SDK's JsInterfaceBridge (no registry serves it); InAppView only hands it to its web page. */
public final class JsInterfaceBridge {
	final Context context;
	final AbstractMessage message;

	public JsInterfaceBridge(Context context, AbstractMessage message) {
		this.context = context;
		this.message = message;
	}
}
