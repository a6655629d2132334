// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import android.content.Context;
import android.webkit.URLUtil;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

/** Stand-in for the push SDK's MessageRules (no registry serves it): the checks the message classes call. */
public final class MessageRules {
	public static boolean isValidUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	/** A message asks to start on its own when it sets auto-start and a display mode. */
	public static boolean checkDisplayMode(boolean autoStart, int displayMode, Context context) {
		return autoStart && displayMode > 0;
	}

	public static boolean canShowPopup(boolean autoStart, int displayMode, Context context) {
		return checkDisplayMode(autoStart, displayMode, context);
	}

	/** The part of a message stored under key; a message without it is reported as malformed (996). */
	public static JSONObject parseContent(Context context, String msgId, JSONObject json, String key) {
		JSONObject content = json.optJSONObject(key);
		if (content == null) {
			ServiceInterface.reportStatus(msgId, 996, context);
		}
		return content;
	}

	public static JSONObject checkRules(Context context, String msgId, JSONObject json, String key) {
		return parseContent(context, msgId, json, key);
	}
}
