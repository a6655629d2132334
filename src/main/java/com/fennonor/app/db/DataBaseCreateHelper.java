/*
 * Prepares the app's SQLite file by copying a bundled raw resource into the databases folder.
 * createDataBase first deletes files left under the names mycardtoon.db through mycardtoon6.db,
 * clearing the stored last-update time whenever one of those paths exists. It then copies the
 * bundled file only if the current file is absent. The constructor fixes the target folder from
 * the context, so a helper must be built before createDataBase runs. Copy failures surface as an
 * Error, and SharePreferenceHelper holds the sync timestamps that the cleanup and the copy reset.
 */
package com.fennonor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.mycardtoon.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataBaseCreateHelper {

    /**
     * Default folder. The constructor replaces it with the context's databases folder plus a
     * trailing separator, so file names can be appended directly. Because the field is static, the
     * last helper constructed sets it for all instances.
     */
    private static String DATABASE_PATH = "/data/data/com.fennonor.mycardtoon.activity/databases/";

    /**
     * Name of the current database file; its bundled copy is read from R.raw.mycardtoon7.
     */
    public static String DATABASE_FILENAME = "mycardtoon7.db";

    private final Context myContext;

    public DataBaseCreateHelper(Context context) {
        myContext = context;
        // The databases folder that FinalDb opens from, wherever the system keeps it.
        DATABASE_PATH = context.getDatabasePath(DATABASE_FILENAME).getParent() + File.separator;
    }

    /**
     * Cleanup runs before the existence check, so stale files are removed on every call, even when
     * the current file is already present.
     */
    public void createDataBase() throws IOException {
        deleteOldDataBase();
        deleteOldDataBase2();
        deleteOldDataBase3();
        deleteOldDataBase4();
        deleteOldDataBase5();
        deleteOldDataBase6();
        // Only existence is tested, so an existing file is kept whatever its contents.
        boolean dbExist = checkDataBase();
        if (dbExist) {
            Log.w("DB", "already have DataBase!");
        } else {
            try {
                Log.w("DB", "new DataBase!");
                copyDataBase();
            } catch (IOException e) {
                // An IOException from the copy is replaced by an unchecked Error, so the declared
                // IOException does not reach callers from this path.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Checks whether the current database file exists.
     * @return true if it exists, false otherwise
     */
    private boolean checkDataBase() {
        try {
            String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
            File dir = new File(databaseFilename);
            // True for any existing entry at the path, whether file or folder.
            if (dir.exists()){
                return true;
            }else{
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the old database mycardtoon.db
     */
    private void deleteOldDataBase() {
        try {
            String databaseFilename = DATABASE_PATH + "mycardtoon.db";
            File dir = new File(databaseFilename);
            // The sync time is reset whenever the path exists, but only a regular file is deleted,
            // so a folder with that name stays.
            if (dir.exists()) {
                if (dir.isFile()) {
                    dir.delete();
                    Log.e("DB", "delete " + databaseFilename);
                }
                // force a full resync
                resetSyncUpdateTime(myContext);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the old database mycardtoon2.db
     */
    private void deleteOldDataBase2() {
        try {
            String databaseFilename = DATABASE_PATH + "mycardtoon2.db";
            File dir = new File(databaseFilename);
            if (dir.exists()) {
                if (dir.isFile()) {
                    dir.delete();
                    Log.e("DB", "delete " + databaseFilename);
                }
                // force a full resync
                resetSyncUpdateTime(myContext);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the old database mycardtoon3.db
     */
    private void deleteOldDataBase3() {
        try {
            String databaseFilename = DATABASE_PATH + "mycardtoon3.db";
            File dir = new File(databaseFilename);
            if (dir.exists()) {
                if (dir.isFile()) {
                    dir.delete();
                    Log.e("DB", "delete " + databaseFilename);
                }
                // force a full resync
                resetSyncUpdateTime(myContext);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the old database mycardtoon4.db
     */
    private void deleteOldDataBase4() {
        try {
            String databaseFilename = DATABASE_PATH + "mycardtoon4.db";
            File dir = new File(databaseFilename);
            if (dir.exists()) {
                if (dir.isFile()) {
                    dir.delete();
                    Log.e("DB", "delete " + databaseFilename);
                }
                // force a full resync
                resetSyncUpdateTime(myContext);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same steps for mycardtoon5.db. Each old name found resets the sync time again, so one run
     * can reset it up to six times.
     */
    private void deleteOldDataBase5() {
		try {
			String databaseFilename = DATABASE_PATH + "mycardtoon5.db";
			File dir = new File(databaseFilename);
			if (dir.exists()) {
				if (dir.isFile()) {
					dir.delete();
					Log.e("DB", "delete " + databaseFilename);
				}
				// force a full resync
				resetSyncUpdateTime(myContext);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

    /**
     * Handles mycardtoon6.db, the last name before the current mycardtoon7.db.
     */
    private void deleteOldDataBase6() {
		try {
			String databaseFilename = DATABASE_PATH + "mycardtoon6.db";
			File dir = new File(databaseFilename);
			if (dir.exists()) {
				if (dir.isFile()) {
					dir.delete();
					Log.e("DB", "delete " + databaseFilename);
				}
				// force a full resync
				resetSyncUpdateTime(myContext);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Public and static, so other code can trigger the same reset without building a helper. It
     * only clears the stored last-update time.
     */
    public static void resetSyncUpdateTime(Context context) {
        Log.e("DB", "resetSyncUpdateTime~~~~~~~~~~~~~~~~~~~~~~");
        // clear last update time in share pfrence
        SharePreferenceHelper.clearLastUpdateTime(context);
    }


    /**
     * Copies the bundled database from the raw resources into the
     * databases folder, from where it can be accessed and handled.
     */
    private void copyDataBase() throws IOException {

        // Before the new file is written, the stored admin's last-update time for its bid is set
        // to "0". With no stored admin, nothing changes.
        Admin adminEntity = SharePreferenceHelper.GetAdmin(myContext);
        if (adminEntity != null) {
        	SharePreferenceHelper.setLastUpdateTime(myContext,adminEntity.getBid(),"0");
        }
        String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
        // mkdir creates only the last folder level, so the parent folders must already exist.
        File dir = new File(DATABASE_PATH);
        if (!dir.exists()) {
            dir.mkdir();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(databaseFilename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 引用数据库
        InputStream is = myContext.getResources().openRawResource(R.raw.mycardtoon7);

        // Copies in 8192-byte chunks. The loop ends when read returns -1 at end of stream, or 0.
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy removes the partial file, so a later checkDataBase does not see it as
            // present. The exception is then rethrown for createDataBase to turn into an Error.
            new File(databaseFilename).delete();
            throw e;
        }

        // Streams are closed only after a successful copy, and close errors are just logged.
        try {
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
