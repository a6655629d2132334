// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.message.AbstractMessage;

/** Stand-in for the push SDK's WebViewClientImpl (no registry serves it): InAppView's page stays in its WebView. */
public final class WebViewClientImpl extends WebViewClient {
	final AbstractMessage message;

	public WebViewClientImpl(AbstractMessage message) {
		this.message = message;
	}
}
