// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import java.io.File;
import java.util.Comparator;

/** Stand-in for the push SDK's LastModifiedComparator (no registry serves it): newest first, so the oldest file sorts last. */
final class LastModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File a, File b) {
		return Long.compare(b.lastModified(), a.lastModified());
	}
}
