/*
 * Small file helpers: reading trimmed, non-blank lines from a stream, deleting a path recursively,
 * overwriting a file with text or bytes, and cutting a path into name and extension. The text
 * charset and message parts come from the strings table, which the static initializer fills once.
 * writeBytes first asks StorageDirs to create the external folders, then writes like writeText but
 * lets IOException reach the caller instead of returning false.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {
	
    private static final String[] strings;

    /**
     * Decodes with the charset in strings[1] and keeps each line trimmed, dropping blank ones: "
     * a \n\n b" gives ["a", "b"]. Any exception is caught and the lines read so far are returned,
     * so a caller cannot tell a partial read from a full one.
     */
    public static ArrayList<String> readLines(InputStream inputStream) {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            InputStreamReader isr = new InputStreamReader(inputStream,strings[1]);  
            BufferedReader br2 = new BufferedReader(isr,2048);
            String line = null;
            while ((line = br2.readLine()) != null) {
                String trimedLine = line.trim();
                if("".equals(trimedLine))
                    continue;
                lines.add(trimedLine);
            }
            isr.close();
            br2.close();
        } catch (Exception e) {
            e.getMessage();
            Logger.e();
        }
        return lines;
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * directory that still has entries. A path that does not exist is left alone.
     */
    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File file2 : files) {
                    deleteFile(file2.getAbsolutePath());
                    // The recursive call has already removed file2, so this second delete simply
                    // returns false.
                    file2.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * A null context throws IllegalArgumentException. An empty path or text returns false without
     * touching disk. Otherwise the file is created and overwritten with the text, and any
     * IOException turns into false.
     */
    public static boolean writeText(final String path, final String text, final Context context) {
        if(null == context) {
            throw new IllegalArgumentException(strings[2]);
        }
        new StringBuilder(strings[3]).append(path).append(strings[0]).append(text).toString();
        Logger.i();
        if (TextUtils.isEmpty(path))
            return false;

        try {
            if (TextUtils.isEmpty(text))
                return false;
            File file = new File(path);
            if (!file.exists()) {
                // createNewFile throws IOException when the parent folder is missing, which makes
                // the method return false.
                file.createNewFile();
            }

            FileOutputStream fos = null;
            try {
                // Opening without append truncates, so earlier content is replaced.
                fos = new FileOutputStream(file);
                fos.write(text.getBytes(strings[1]));
                fos.flush();
            } finally {
                // The stream is closed even when write fails; the exception still reaches the
                // outer catch.
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            }
        } catch (IOException e) {
            Logger.d();
            return false;
        }

        return true;
    }

    /**
     * The external folders are created first whatever the path is. An empty path or a zero-length
     * body returns false, and IOException from create, write or close propagates.
     */
    public static boolean writeBytes(final String path, byte[] body,
            final Context context) throws IOException {
        StorageDirs.createExternalDirs(context);
        if (TextUtils.isEmpty(path) || body.length <= 0)
            return false;

        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(body);
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
                fos = null;
            }
        }

        return true;
    }

    /**
     * Returns "" for an empty path. Otherwise the tail is taken from the match position itself, so
     * it includes the marker; a match at index 0 or as the last character gives "".
     */
    public static String getFileExtension(String path) {
        String fileExtension = "";
        if (StringUtils.isEmpty(path)) {
            return fileExtension;
        }

        final String filePath = path;
        int len = filePath.length();
        final int lastPos = filePath.lastIndexOf("");
        if (lastPos > 0 && lastPos + 1 != len) {
            fileExtension = filePath.substring(lastPos, path.length());
        }

        return fileExtension;
    }

    /**
     * With no match, lastIndexOf returns -1 and the whole path comes back; otherwise the text
     * after the last match is returned.
     */
    public static String getFileName(String path) {
        String fileName = "";
        if (!StringUtils.isEmpty(path)) {
            final String filePath = path;
            final int lastDri = filePath.lastIndexOf("");
            fileName = filePath.substring(lastDri+1,path.length());
        }
        return fileName;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decode(String encoded) {
        // The key cycles by index mod 5, so index 6 uses the case 1 value; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

	static {
		{
			// Four entries; each index equals the order of its decode call.
			strings = new String[4];
			int j = 0;

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");
		}

	}
}
