/*
 * Stores message records in a local SQLite database through one lazily created helper, keyed by a
 * pattern column. A static initializer first rebuilds three string tables. They supply the
 * database name, table name, column names, selection clause and SQL statements used by the other
 * members. save inserts a row for a pattern or overwrites that row's other fields. popMatching
 * finds the first row whose pattern column is a suffix of the given text, deletes rows selected by
 * that value, and returns the row's fields joined together. Both go through getInstance, so the
 * helper is built with the first Context given.
 */
package cn.jpush.android.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.storage.Logger;

public final class PushDatabase extends SQLiteOpenHelper {

    /**
     * Single helper shared by all static calls; created on the first getInstance call, and nothing
     * here clears it afterwards.
     */
    private static PushDatabase instance;

    /**
     * Query projection for both popMatching and save: one entry decoded last, then copies of
     * strings[6], strings[4] and strings[1].
     */
    public static final String[] columns;
    /**
     * Six-entry table; slot 1 is the same string as strings[6], and the other slots are decoded in
     * order.
     */
    public static final String[] schema;
    /**
     * Thirteen decoded strings used by position: 0 the database name, 1, 3, 4 and 6 column names,
     * 2 the table name, 5 the selection clause, 7 and 8 text joined with version numbers in
     * onUpgrade, 9 to 12 SQL statements.
     */
    private static final String[] strings;

    /* Decodes the XOR-encoded string tables. */
    static {
        // Current output array; it is swapped for the schema array and then the columns array as
        // decoding moves on.
        String[] table = new String[13];
        int index = 0;
        String encoded = "";
        // step picks which slot the next decoded string fills; the starting value -1 routes the
        // first string to the default branch, which writes slot 0.
        int step = -1;
        String[] stringTable = null;
        String[] schemaTable = null;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int checkEnd;
            // A string of zero or one character goes straight to decoding; longer ones pass the
            // length check first, which sends them to decoding whenever pos is below length.
            if (length <= 1) {
                checkEnd = 0;
            } else {
                checkEnd = 1;
            }
            while (true) {
                if (checkEnd == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key cycles with the character position modulo 5, so position 7 uses
                        // the key for remainder 2 and position 10 reuses the key for remainder 0.
                        switch (keyPos % 5) {
                            case 0:
                                key = 106;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 101;
                                break;
                            case 3:
                                key = 39;
                                break;
                            default:
                                key = 108;
                                break;
                        }
                        // One character is decoded in place per pass; control then returns to the
                        // length check, which sends it back here until pos reaches length.
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    checkEnd = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interned so that equal decoded text yields the same String instance.
                    String decoded = new String(chars).intern();
                    // Each case stores the string, sets the next slot and the next step, and
                    // restarts the outer loop with the next encoded input.
                    switch (step) {
                        case 0:
                            table[index] = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            table[index] = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            table[index] = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            table[index] = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            table[index] = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            table[index] = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            table[index] = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            table[index] = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            table[index] = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            table[index] = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            table[index] = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decode;
                        case 11:
                            table[index] = decoded;
                            // After slot 12 the thirteen-entry table is complete and becomes
                            // strings; a six-entry array takes over as the output.
                            stringTable = table;
                            table = new String[6];
                            index = 0;
                            encoded = "";
                            step = 12;
                            continue decode;
                        case 12:
                            table[index] = decoded;
                            // Slot 1 is not decoded but copied from strings[6], so decoding
                            // continues at slot 2.
                            table[1] = stringTable[6];
                            index = 2;
                            encoded = "";
                            step = 13;
                            continue decode;
                        case 13:
                            table[index] = decoded;
                            index = 3;
                            encoded = "";
                            step = 14;
                            continue decode;
                        case 14:
                            table[index] = decoded;
                            index = 4;
                            encoded = "";
                            step = 15;
                            continue decode;
                        case 15:
                            table[index] = decoded;
                            index = 5;
                            encoded = "";
                            step = 16;
                            continue decode;
                        case 16:
                            table[index] = decoded;
                            // Schema table complete; the final array has four slots.
                            schemaTable = table;
                            table = new String[4];
                            index = 0;
                            encoded = "";
                            step = 17;
                            continue decode;
                        case 17:
                            table[index] = decoded;
                            // Only slot 0 of columns is decoded; slots 1 to 3 reuse column names
                            // from strings, and the loop ends here.
                            table[1] = stringTable[6];
                            table[2] = stringTable[4];
                            table[3] = stringTable[1];
                            break decode;
                        default:
                            table[index] = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                checkEnd = 0;
            }
        }
        // The static finals are assigned once, after the loop, from the locals it filled.
        strings = stringTable;
        schema = schemaTable;
        columns = table;
    }

    /**
     * Lazy creation: the Context passed on the first call builds the helper, and Contexts passed
     * later are ignored.
     */
    private static PushDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PushDatabase(context);
        }
        return instance;

    }

    /**
     * Scans every row and takes the first whose strings[4] value is a suffix of pattern; for
     * pattern "a.b.c", a row holding "b.c" matches while "x.c" does not. Rows selected by that
     * value are then deleted, and the row's strings[6], strings[1] and strings[3] values come back
     * concatenated. A failure while reading rows returns an empty string; a failure after that
     * returns whatever msgId held at that moment.
     */
    public static String popMatching(Context context, String pattern) {
        String msgId = "";
        String content = "";
        String appKey = "";
        String match = "";
        // A writable handle is needed because the method deletes as well as reads.
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(strings[2], columns, null, null, null, null, null);
            boolean found = false;
            if (cursor != null) {
                try {
                    if (cursor.getCount() >= 0) {
                        while (cursor.moveToNext()) {
                            // These locals are overwritten on each row, so without a match they
                            // hold the last row's values until the reset below.
                            match = cursor.getString(cursor.getColumnIndex(strings[4]));
                            msgId = cursor.getString(cursor.getColumnIndex(strings[6]));
                            content = cursor.getString(cursor.getColumnIndex(strings[1]));
                            appKey = cursor.getString(cursor.getColumnIndex(strings[3]));
                            // Suffix test: the stored value may be shorter than pattern, and by
                            // String.endsWith an empty stored value matches any pattern.
                            if (pattern.endsWith(match)) {
                                found = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return "";
                }
            }
            // Without a matching row an empty key is deleted and an empty result returned
            if (!found) {
                appKey = "";
                match = "";
                content = "";
                msgId = "";
            }
            // Deletes using the strings[5] selection with the matched value bound as its argument,
            // before the result string is built.
            db.delete(strings[2], strings[5], new String[]{match});
            // Fields are joined with nothing between them; for example "7", "hi" and "k" give
            // "7hik".
            msgId = msgId + "" + content + "" + appKey;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgId;
    }

    /* Updates the row stored under the given pattern, or inserts a new one. */
    public static void save(Context context, AbstractMessage message, String pattern, String content) {
        // The identity fields come from the message; pattern and content are stored exactly as
        // passed.
        String msgId = message.msgId;
        String appKey = message.appKey;
        SQLiteDatabase db = getInstance(context).getWritableDatabase();

        Cursor cursor = null;
        try {
            // Looks up rows by the strings[5] selection bound to pattern, to choose between update
            // and insert.
            cursor = db.query(strings[2], columns, strings[5], new String[]{pattern}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues cv = new ContentValues();
                cv.put(strings[6], msgId);
                cv.put(strings[1], content);
                cv.put(strings[3], appKey);
                // The update leaves the pattern column as it is and applies to every row the
                // selection matches.
                db.update(strings[2], cv, strings[5], new String[]{pattern});
            } else {
                ContentValues cv = new ContentValues();
                cv.put(strings[6], msgId);
                cv.put(strings[4], pattern);
                cv.put(strings[1], content);
                cv.put(strings[3], appKey);
                // A new row carries the pattern in strings[4], the column popMatching later tests
                // as a suffix.
                db.insert(strings[2], null, cv);
            }
        } catch (Exception ignored) {
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* Callback when database was first initialized in application. */
    @Override public final void onCreate(SQLiteDatabase db) {
        Logger.log();
        // Runs two statements from strings; onUpgrade calls this again after running its own two.
        db.execSQL(strings[11]);
        db.execSQL(strings[12]);
    }


    /* Callback when database upgraded, for example when user installs a newer version of app.  */
    @Override public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        new StringBuilder(strings[7]).append(oldVer).append(strings[8]).append(newVer).toString();
        Logger.log();
        // Runs strings[9] and strings[10], then onCreate's statements, so every version change
        // ends with the same statements as a first creation.
        db.execSQL(strings[9]);
        db.execSQL(strings[10]);
        onCreate(db);
    }

    private PushDatabase(Context context) {
        // Database name from strings[0], default cursor factory, schema version 3; opening a
        // database stored at a lower version triggers onUpgrade.
        super(context, strings[0], null, 3);
    }
}
