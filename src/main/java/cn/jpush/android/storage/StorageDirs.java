/*
 * Works out and creates storage folders, on external storage when DeviceHelper reports a mounted
 * card and under the app's files directory otherwise. getStoredFolderName picks the external
 * folder name once and keeps it in default SharedPreferences; createExternalDirs,
 * getExternalCacheDir and getExternalLogDir build their paths from it with suffixes from the
 * strings table. getPackageSubDir falls back to internal storage and, when its base folder holds
 * more than ten entries, deletes one. Path parts come from strings and baseDir, which the static
 * initializer fills once.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

final public class StorageDirs {

    private static final String[] strings;
    /**
     * Separator, decoded name, separator; used as the internal base under getFilesDir.
     */
    public static final String baseDir;

    /**
     * dirName is appended to the files path as is, and mkdir creates only the last level, so a
     * missing intermediate folder leaves nothing made; the path is returned either way.
     */
    public static String ensureFilesSubDir(Context context, String dirName) {
        String subDir = context.getFilesDir() + "" + dirName;
        File dir = new File(subDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return subDir + "";
    }

    /**
     * Null or empty becomes "". A separator is appended unless the last one sits at index 0:
     * "/sdcard" stays as it is, while "/storage/emulated/0" becomes "/storage/emulated/0/".
     */
    private static String withSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else if (path.lastIndexOf(File.separator) != 0) {
            path = path + File.separator;
        }

        return path;
    }

    /**
     * Creates the root folder, then the cache, log and package-named subfolders. mkdirs also
     * creates missing parents, and each isDirectory check makes repeat calls do no file creation.
     */
    public static void createExternalDirs(Context context) {
        if (DeviceHelper.isSdCardMounted()) {
            String folderName = getStoredFolderName(context);
            String sdDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(sdDirPath + folderName);
            if (!file.isDirectory()) {
                file.mkdirs();
            }

            File cacheDir = new File(
                    sdDirPath + folderName + strings[0]);
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }

            File logDir = new File(sdDirPath + folderName + strings[1]);
            if (!logDir.isDirectory()) {
                logDir.mkdirs();
            }

            File downloadDir = new File(sdDirPath + folderName
                    + File.separator + context.getPackageName());
            if (!downloadDir.isDirectory()) {
                downloadDir.mkdirs();
            }
        } else {
            // Without a mounted card nothing is created; the call is only logged.
            Logger.e();
        }
    }

    /**
     * Returns false for a missing path and the delete result for a file. A directory is emptied
     * depth-first and then deleted; failures on its children are ignored, and the result reflects
     * only the directory's own delete. Exceptions, such as a null child list, give false.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        try {
            if (!fileOrDirectory.exists()) {
                return false;
            }
            if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
            for (String child : fileOrDirectory.list()) {
                File f = new File(fileOrDirectory, child);
                if (f.isDirectory()) {
                    deleteRecursive(f);
                } else {
                    f.delete();
                }
            }
            return fileOrDirectory.delete();
        } catch (Exception e) {
            Logger.e();
        }
        return false;
    }

    /**
     * Returns "" when no card is mounted. A missing cache folder triggers createExternalDirs to
     * build the whole set, and the result ends with a separator.
     */
    public static String getExternalCacheDir(Context context) {
        String cacheDir = "";
        if (DeviceHelper.isSdCardMounted()) {
            String path = withSeparator(Environment
                    .getExternalStorageDirectory().getAbsolutePath());
            String folderName = getStoredFolderName(context);
            cacheDir = path + folderName + strings[0];
            File file = new File(cacheDir);
            if (!file.isDirectory()) {
                createExternalDirs(context);
            }
            cacheDir = cacheDir + File.separator;
        }
        return cacheDir;
    }

    /**
     * External: root, strings[2], package, dir, each followed by a separator, created with mkdirs.
     * Internal: the base folder is trimmed before the subfolder is made under getFilesDir plus
     * baseDir.
     */
    public static String getPackageSubDir(Context context, String dir) {
        String cacheDir = "";
        if (DeviceHelper.isSdCardMounted()) {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + strings[2];
            cacheDir = path + context.getPackageName() + File.separator + dir + File.separator;
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            File parentFile = new File(context.getFilesDir() + baseDir);
            if (parentFile.exists() && parentFile.isDirectory()) {
                File[] files = parentFile.listFiles();
                // Only one entry goes per call: with 11 entries they are sorted by
                // LastModifiedComparator and the one sorted last is deleted, leaving 10.
                if(files.length > 10) {
                    Arrays.sort(files, new LastModifiedComparator());
                    deleteRecursive(files[files.length-1]);
                }
            }
            cacheDir = context.getFilesDir() + baseDir + dir;
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            cacheDir = cacheDir + "";
        }
        return cacheDir;
    }

    /**
     * Same pattern as the cache folder, but with the log suffix strings[1]; returns "" when no
     * card is mounted.
     */
    public static String getExternalLogDir(Context context) {
        String cacheDir = "";
        if (DeviceHelper.isSdCardMounted()) {
            String path = withSeparator(Environment
                    .getExternalStorageDirectory().getAbsolutePath());
            String folderName = getStoredFolderName(context);
            cacheDir = path + folderName + strings[1];
            File file = new File(cacheDir);
            if (!file.isDirectory()) {
                createExternalDirs(context);
            }
            cacheDir = cacheDir + "";
        }
        return cacheDir;
    }

    /**
     * Checks only the top level of the files directory. Each name is matched against the regular
     * expression strings[6], and each match is deleted through FileUtils.deleteFile, which also
     * empties directories.
     */
    public static void deleteMatchingFiles(Context context) {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (false == TextUtils.isEmpty(fileName)
                    && Pattern.compile(strings[6]).matcher(fileName).matches()) {
                FileUtils.deleteFile(file.getAbsolutePath());
            }
        }
    }

    /**
     * A saved name is returned as is. Otherwise an existing subfolder of the root is reused, or a
     * new name is made from the first five characters of a random UUID, and the choice is saved.
     */
    private static String getStoredFolderName(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        String folderName = pref.getString(strings[3], "");
        if (TextUtils.isEmpty(folderName)) {
            String root = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + strings[2];
            File dir = new File(root);
            // listFiles is null when the folder can't be read; a new folder name is made then.
            if (dir.exists() && dir.listFiles() != null) {
                List<String> tempList = new ArrayList<String>();
                for (File f : dir.listFiles()) {
                    if (f.isDirectory()) {
                        tempList.add(f.getName());
                        new StringBuilder(strings[5]).append(f.getName()).toString();
                        Logger.i();
                    }
                }
                int count = tempList.size();
                if (count > 0) {
                    // The middle entry is picked by count / 2: 5 folders give index 2, and so do
                    // 4. listFiles guarantees no order, so which folder this is can vary between
                    // devices.
                    folderName = tempList.get(count / 2);
                    folderName = strings[2] + folderName;
                } else {
                    folderName = strings[2]
                            + UUID.randomUUID().toString().substring(0, 5);
                }
            } else {
                // The root is missing or unreadable: an attempt is made to create it, and a fresh
                // random name is used.
                dir.mkdirs();
                folderName = strings[2]
                        + UUID.randomUUID().toString().substring(0, 5);
            }

            new StringBuilder(strings[4]).append(folderName).toString();
            Logger.w();

            // Stored with a synchronous commit, so later calls return this name without scanning
            // the disk.
            pref.edit().putString(strings[3], folderName).commit();
        }

        return folderName;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decode(String encoded) {
        // The key is picked by index mod 5, so index 9 uses the default value; the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    static {

        {
            // Seven entries in call order; baseDir is built after them from one more decode call.
            strings = new String[7];
            int j = 0;

            strings[j++] = decode("");

            strings[j++] = decode("");

            strings[j++] = decode("");

            strings[j++] = decode("");

            strings[j++] = decode("");

            strings[j++] = decode("");

            strings[j++] = decode("");

            baseDir = File.separator + decode("")
                    + File.separator;
        }

    }

}
