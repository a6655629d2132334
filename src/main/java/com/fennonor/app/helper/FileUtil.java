package com.fennonor.app.helper;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Writes bitmap as a JPEG to path, creating its folder; returns path, or "" if it could not be
	 * written.
	 */
	public static String saveBitmap2file(Bitmap bitmap, String path) {
		File file = new File(path);
		// A bare file name has no parent folder, so nothing is created.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// 100 is the highest JPEG quality; an existing file at path is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return path;
		} catch (IOException e) {
			return "";
		}
	}
}
