/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/** Reads the annotations of a class: its table, its @Column fields and its @Key. */
final class Mapping {
    final String table;
    final Map<String, Field> columns = new LinkedHashMap<>();
    Field key;
    String keyColumn;
    boolean autoIncrement;

    private static final Map<Class<?>, Mapping> CACHE = new LinkedHashMap<>();

    static synchronized Mapping of(Class<?> type) {
        Mapping mapping = CACHE.get(type);
        if (mapping == null) {
            mapping = new Mapping(type);
            CACHE.put(type, mapping);
        }
        return mapping;
    }

    private Mapping(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        this.table = table == null ? null : table.value();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers()) || columns.containsKey(column.value())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(column.value(), field);
                if (field.isAnnotationPresent(Key.class) && key == null) {
                    key = field;
                    keyColumn = column.value();
                    autoIncrement = field.isAnnotationPresent(AutoIncrement.class);
                }
            }
        }
    }

    <T> T read(Cursor cursor, Class<T> type) {
        try {
            T result = type.newInstance();
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                int index = cursor.getColumnIndex(entry.getKey());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = entry.getValue();
                Class<?> t = field.getType();
                if (t == long.class || t == Long.class) {
                    field.set(result, cursor.getLong(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(result, cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(result, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(result, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(result, cursor.getFloat(index));
                } else {
                    // Every field type other than the numeric and boolean ones gets the column's
                    // string here, and there is no hook for further types, unlike Sprinkles, where
                    // types such as dates are converted by registered type serializers.
                    field.set(result, cursor.getString(index));
                }
            }
            return result;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot read a row into " + type.getName(), e);
        }
    }

    void put(ContentValues values, String column, Object object) {
        Field field = columns.get(column);
        if (field == null) {
            throw new IllegalArgumentException("No column " + column + " in " + table);
        }
        try {
            Object value = field.get(object);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Long || value instanceof Integer) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
