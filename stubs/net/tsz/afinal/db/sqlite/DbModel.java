/*
 * Stand-in for the afinal library's DbModel (no registry serves afinal): one result row of
 * FinalDb.findDbModelBySQL, read by column name.
 */
package net.tsz.afinal.db.sqlite;

import android.database.Cursor;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public DbModel(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			values.put(cursor.getColumnName(i), cursor.getString(i));
		}
	}

	/** A missing or NULL column reads as 0. */
	public int getInt(String column) {
		String value = values.get(column);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
