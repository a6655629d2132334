// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), an outside sharing
// service: the title and text go to Android's own share chooser. The fields only that
// service used (notification, address, comment, site, silent, platform) are not kept.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import com.fennonor.app.wcf.listener.OnGroupChangedListener;

public class OnekeyShare {

	private OnGroupChangedListener<Boolean> shareListener;
	private String title;
	private String text;

	public void setShareListener(OnGroupChangedListener<Boolean> listener) {
		shareListener = listener;
	}

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	/** Opens the chooser; the listener hears true, as the chosen app takes over the screen. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		context.startActivity(chooser);
		if (shareListener != null) {
			shareListener.onFinish(true);
		}
	}
}
