/*
 * Stand-in for the afinal library's FinalDb (no registry serves afinal): a small ORM over one SQLite
 * database. An entity class is stored in the table named by its @Table annotation, else in the table
 * named like the class (simple name). Each field of a plain type (String, int, long, double, float or
 * their wrappers) maps to the column of the same name; fields with no such column are left out. The
 * @Id field is the key of findById and update(Object).
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;

public class FinalDb {
	private static final List<Class<?>> PLAIN_TYPES = Arrays.<Class<?>>asList(String.class, int.class,
			Integer.class, long.class, Long.class, double.class, Double.class, float.class, Float.class);

	private final SQLiteDatabase db;
	private final HashMap<Class<?>, List<Field>> columns = new HashMap<Class<?>, List<Field>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens, or creates, the database of that name in the app's databases folder. */
	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	/** A blank where or order by is left out of the query. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		String sql = "SELECT * FROM " + tableName(clazz);
		if (strWhere != null && strWhere.trim().length() > 0) {
			sql += " WHERE " + strWhere;
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql += " ORDER BY " + orderBy;
		}
		return query(clazz, sql, null);
	}

	public <T> List<T> findAllByWhereOrderByAsc(Class<T> clazz, String strWhere, String orderBy) {
		return findAllByWhere(clazz, strWhere, orderBy + " ASC");
	}

	public <T> List<T> findConditionByRawSql(Class<T> clazz, String strSQL) {
		return query(clazz, strSQL, null);
	}

	/** The first row whose id column equals id, or null. */
	public <T> T findById(Object id, Class<T> clazz) {
		String sql = "SELECT * FROM " + tableName(clazz) + " WHERE " + idField(clazz).getName() + " = ?";
		List<T> list = query(clazz, sql, new String[] { String.valueOf(id) });
		return list.size() > 0 ? list.get(0) : null;
	}

	/** The first row of the result, or null when there is none. */
	public DbModel findDbModelBySQL(String strSQL) {
		Cursor cursor = db.rawQuery(strSQL, null);
		try {
			return cursor.moveToFirst() ? new DbModel(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public void save(Object entity) {
		db.insert(tableName(entity.getClass()), null, values(entity));
	}

	/** Writes every mapped field to the rows with the entity's id. */
	public void update(Object entity) {
		Field id = idField(entity.getClass());
		db.update(tableName(entity.getClass()), values(entity), id.getName() + " = ?",
				new String[] { String.valueOf(get(id, entity)) });
	}

	/** Writes every mapped field to the rows that strWhere selects. */
	public void update(Object entity, String strWhere) {
		db.update(tableName(entity.getClass()), values(entity), strWhere, null);
	}

	/** Inserts all entities in one transaction; false, and nothing stored, if any insert fails. */
	public boolean insertMemberList(List<?> list) {
		db.beginTransaction();
		try {
			for (Object entity : list) {
				db.insertOrThrow(tableName(entity.getClass()), null, values(entity));
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// Unlike this stub, afinal's default table name is the full class name with dots as
		// underscores.
		return table != null ? table.name() : clazz.getSimpleName();
	}

	private Field idField(Class<?> clazz) {
		for (Field field : fields(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		// This stub throws here, while afinal also accepts a field named id or _id when none is
		// marked @Id.
		throw new IllegalStateException(clazz.getName() + " has no mapped @Id field");
	}

	/** The fields of clazz, and of its superclasses, that have a column in its table. */
	private synchronized List<Field> fields(Class<?> clazz) {
		List<Field> list = columns.get(clazz);
		if (list == null) {
			// A missing table throws here, while afinal creates it from the class on first use.
			Cursor cursor = db.rawQuery("SELECT * FROM " + tableName(clazz) + " LIMIT 0", null);
			List<String> names = Arrays.asList(cursor.getColumnNames());
			cursor.close();
			list = new ArrayList<Field>();
			for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers()) && PLAIN_TYPES.contains(field.getType())
							&& names.contains(field.getName())) {
						field.setAccessible(true);
						list.add(field);
					}
				}
			}
			columns.put(clazz, list);
		}
		return list;
	}

	/** Values go in as text; the column's type converts numbers back. */
	private ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field field : fields(entity.getClass())) {
			Object value = get(field, entity);
			values.put(field.getName(), value == null ? null : value.toString());
		}
		return values;
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getFloat(index);
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
