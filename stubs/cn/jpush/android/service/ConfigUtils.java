// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.service;

import android.content.Context;

/** Stand-in for the push SDK's ConfigUtils (no registry serves it): a value from the named preferences file. */
public final class ConfigUtils {
	public static String readConfig(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}
}
