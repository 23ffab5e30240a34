// Stand-in for com.lidroid.xutils.DbUtils (xUtils 2, not on Maven Central): a database in the
// app's data folder; createTableIfNotExist makes a table for an entity class as xUtils names it
// (class name with '.' as '_'), one column per instance field, "id" as the integer primary key.
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Keeps one DbUtils per database name and opens that database on first request;
 * createTableIfNotExist builds CREATE TABLE by reflection over the class and its superclasses,
 * typing columns by Java type and wrapping SQL failures in DbException.
 */
public class DbUtils {
	private static final HashMap<String, DbUtils> sInstances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase mDatabase;

	private DbUtils(SQLiteDatabase database) {
		mDatabase = database;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		DbUtils dbUtils = sInstances.get(dbName);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.getApplicationContext()
					.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			sInstances.put(dbName, dbUtils);
		}
		return dbUtils;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(entityType.getName().replace('.', '_')).append("\" (");
		boolean first = true;
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
					continue;
				}
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append('"').append(f.getName()).append("\" ");
				if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(columnType(f.getType()));
				}
			}
		}
		if (first) {
			sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		}
		sql.append(")");
		try {
			mDatabase.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String columnType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class
				|| type == Boolean.class || type == byte.class || type == Byte.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
