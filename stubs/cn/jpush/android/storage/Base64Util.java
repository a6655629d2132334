// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import android.util.Base64;

/** Stand-in for the push SDK's Base64Util (no registry serves it); Android's Base64 does the work. */
final class Base64Util {
	static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
