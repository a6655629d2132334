// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import java.util.Locale;

/** Stand-in for the push SDK's StringUtils2 (no registry serves it): the string checks the cn.jpush files call. */
public class StringUtils2 {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** A UUID as a plain lower-case hex string, without its separators. */
	public static String normalize(String uuid) {
		return uuid == null ? null : uuid.replace("-", "").toLowerCase(Locale.US);
	}
}
