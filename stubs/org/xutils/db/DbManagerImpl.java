// Small working replacement for xUtils3's database: entities with @Table/@Column stored through android.database.sqlite.
package org.xutils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.ColumnDbType;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DbManagerImpl implements DbManager {

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    /**
     * A changed version is only stored here; xUtils3 instead runs the config's upgrade listener on
     * a version change, or drops the existing tables when no listener is set.
     */
    public DbManagerImpl(Context context, DaoConfig config) {
        database = context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        if (database.getVersion() != config.getDbVersion()) {
            database.setVersion(config.getDbVersion());
        }
    }

    // ---- mapping ----

    private static String tableName(Class<?> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException("no @Table on " + type.getName());
        }
        return table.name();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getAnnotation(Column.class) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if (f.getAnnotation(Column.class).isId()) {
                return f;
            }
        }
        throw new DbException("no id column in " + type.getName());
    }

    private static String columnName(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    private static boolean isAutoId(Field f) {
        Column c = f.getAnnotation(Column.class);
        Class<?> t = f.getType();
        return c.isId() && c.autoGen() && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    private static ColumnDbType dbType(Class<?> t) {
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(t);
        if (converter != null) return converter.getColumnDbType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == java.util.Date.class) return ColumnDbType.INTEGER;
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return ColumnDbType.REAL;
        if (t == byte[].class) return ColumnDbType.BLOB;
        return ColumnDbType.TEXT;
    }

    /** The value as stored: converters first, then booleans as 1/0 and dates as milliseconds. */
    @SuppressWarnings("unchecked")
    private static Object toDbValue(Object value) {
        if (value == null) return null;
        Class<?> type = value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass();
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) return converter.fieldValue2DbValue(value);
        if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
        if (value instanceof java.util.Date) return ((java.util.Date) value).getTime();
        return value;
    }

    private static Object readField(Cursor cursor, int index, Class<?> t) {
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(t);
        if (converter != null) return converter.getFieldValue(cursor, index);
        if (cursor.isNull(index)) return null;
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) == 1;
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        if (t == double.class || t == Double.class) return cursor.getDouble(index);
        if (t == byte[].class) return cursor.getBlob(index);
        if (t == java.util.Date.class) return new java.util.Date(cursor.getLong(index));
        return cursor.getString(index);
    }

    private synchronized void createTableIfNotExist(Class<?> type) throws DbException {
        if (createdTables.contains(type)) return;
        // The table's onCreated SQL is never run in this stub, whereas xUtils3 executes it right
        // after creating the table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append('"').append(columnName(f)).append("\" ");
            if (isAutoId(f)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(dbType(f.getType()));
                if (f.getAnnotation(Column.class).isId()) sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        createdTables.add(type);
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    // ---- DbManager ----

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        createTableIfNotExist(entityType);
        List<Field> fields = columns(entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM \"" + tableName(entityType) + "\"", null);
            while (cursor.moveToNext()) {
                T entity = entityType.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(columnName(f));
                    if (index < 0) continue;
                    Object value = readField(cursor, index, f.getType());
                    if (value != null || !f.getType().isPrimitive()) {
                        f.set(entity, value);
                    }
                }
                result.add(entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public boolean saveBindingId(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field id = idField(type);
        List<Field> fields = new ArrayList<Field>();
        for (Field f : columns(type)) {
            if (!(f.equals(id) && isAutoId(f))) fields.add(f);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO \"").append(tableName(type)).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append('"').append(columnName(fields.get(i))).append('"');
            marks.append('?');
        }
        sql.append(") VALUES (").append(marks).append(')');
        if (fields.isEmpty()) {
            sql.setLength(0);
            sql.append("INSERT INTO \"").append(tableName(type)).append("\" DEFAULT VALUES");
        }
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql.toString());
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, toDbValue(fields.get(i).get(entity)));
            }
            long rowId = statement.executeInsert();
            if (rowId < 0) return false;
            if (isAutoId(id)) {
                Class<?> t = id.getType();
                id.set(entity, (t == int.class || t == Integer.class) ? (Object) (int) rowId : (Object) rowId);
            }
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (statement != null) statement.close();
        }
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException {
        if (nameValuePairs == null || nameValuePairs.length == 0) return 0;
        createTableIfNotExist(entityType);
        StringBuilder sql = new StringBuilder("UPDATE \"").append(tableName(entityType)).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < nameValuePairs.length; i++) {
            if (i > 0) sql.append(", ");
            sql.append('"').append(nameValuePairs[i].key).append("\" = ?");
            args.add(toDbValue(nameValuePairs[i].value));
        }
        if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
            for (Object arg : whereBuilder.getArgs()) {
                args.add(toDbValue(arg));
            }
        }
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql.toString());
            for (int i = 0; i < args.size(); i++) {
                bind(statement, i + 1, args.get(i));
            }
            return statement.executeUpdateDelete();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (statement != null) statement.close();
        }
    }

    @Override
    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field id = idField(type);
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement("DELETE FROM \"" + tableName(type) + "\" WHERE \""
                    + columnName(id) + "\" = ?");
            bind(statement, 1, toDbValue(id.get(entity)));
            statement.executeUpdateDelete();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (statement != null) statement.close();
        }
    }
}
