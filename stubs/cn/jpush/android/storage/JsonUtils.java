// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import java.util.ArrayList;

import org.json.JSONArray;

/** Stand-in for the push SDK's JsonUtils (no registry serves it): a JSON array as a list of strings. */
public final class JsonUtils {
	public static ArrayList<String> parseArray(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
