package com.fennonor.app.helper;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The external storage that AsyncImageLoader caches downloaded images on.
 */
public class SDCardUtil {
	/**
	 * Read once when the class loads, so a later change of storage path is not picked up.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();

	public static boolean isSDCardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Copies is to SD_PATH/folder/fileName and closes it; returns that path, or null on failure. */
	public static String saveFileToSDCard(String folder, String fileName, InputStream is) {
		File file = new File(SD_PATH + File.separator + folder, fileName);
		// The result of mkdirs is ignored. A folder that cannot be made shows up as an IOException
		// from the stream below, which returns null.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			is.close();
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
