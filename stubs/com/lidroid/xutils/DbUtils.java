/*
 * Stand-in for xUtils 2's DbUtils (xUtils is not served), on the app's SQLite database: a table per
 * model class, a column per non-static field of a plain type, field "id" the auto-increment key.
 * Values always go to SQLite as parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final String DB_NAME = "paopao.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils utils = INSTANCES.get(path);
		if (utils == null || !utils.db.isOpen()) {
			context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
			utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
			INSTANCES.put(path, utils);
		}
		return utils;
	}

	public void save(Object entity) throws DbException {
		try {
			long id = db.insertOrThrow(table(entity.getClass()), "id", values(entity, null));
			idField(entity.getClass()).setInt(entity, (int) id);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null)
			return;
		db.beginTransaction();
		try {
			for (Object entity : entities)
				save(entity);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		int id = id(entity);
		if (id != 0 && findById(entity.getClass(), id) != null)
			update(entity);
		else
			save(entity);
	}

	public void update(Object entity, String... columns) throws DbException {
		try {
			String table = table(entity.getClass());
			db.update(table, values(entity, columns.length == 0 ? null : columns), "id = ?",
					new String[] { String.valueOf(id(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			db.delete(table(entity.getClass()), "id = ?", new String[] { String.valueOf(id(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			db.delete(table(entityType), where.getClause(), where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			db.delete(table(entityType), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> list = query(entityType, null, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = (List<T>) find(selector, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, null, null);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) find(selector, null);
	}

	private <T> T findById(Class<T> entityType, int id) throws DbException {
		List<T> list = query(entityType, "id = ?", new String[] { String.valueOf(id) }, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	private List<?> find(Selector selector, String limit) throws DbException {
		WhereBuilder where = selector.getWhere();
		return query(selector.getEntityType(), where == null ? null : where.getClause(),
				where == null ? null : where.getArgs(), selector.getOrderBy(), limit);
	}

	private <T> List<T> query(Class<T> entityType, String where, String[] args, String orderBy, String limit)
			throws DbException {
		List<T> result = new ArrayList<T>();
		try (Cursor c = db.query(table(entityType), null, where, args, null, null, orderBy, limit)) {
			List<Field> fields = columns(entityType);
			while (c.moveToNext()) {
				T entity = entityType.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i))
						f.set(entity, read(c, i, f.getType()));
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	/** The table's name, the table made on first use. */
	private String table(Class<?> entityType) {
		String name = entityType.getSimpleName();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
				+ "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(entityType)) {
			if (!f.getName().equals("id"))
				sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
		return name;
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
						|| sqlType(f.getType()) == null)
					continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class)
			return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		return null;
	}

	private static ContentValues values(Object entity, String[] only) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			String name = f.getName();
			if (name.equals("id") || (only != null && !java.util.Arrays.asList(only).contains(name)))
				continue;
			Object v = f.get(entity);
			if (v == null)
				cv.putNull(name);
			else if (v instanceof Boolean)
				cv.put(name, (Boolean) v ? 1 : 0);
			else if (v instanceof Double || v instanceof Float)
				cv.put(name, ((Number) v).doubleValue());
			else if (v instanceof Number)
				cv.put(name, ((Number) v).longValue());
			else
				cv.put(name, v.toString());
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		return c.getDouble(i);
	}

	private static Field idField(Class<?> entityType) throws NoSuchFieldException {
		for (Field f : columns(entityType))
			if (f.getName().equals("id"))
				return f;
		throw new NoSuchFieldException("id");
	}

	private static int id(Object entity) throws DbException {
		try {
			return idField(entity.getClass()).getInt(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}
