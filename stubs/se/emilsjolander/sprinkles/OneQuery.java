/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.database.Cursor;

/** A query for one row: get() returns the first row, or null when there is none. */
public final class OneQuery<T extends QueryResult> {
    private final Class<T> type;
    private final String sql;
    private final Object[] args;

    OneQuery(Class<T> type, String sql, Object[] args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }

    public T get() {
        try (Cursor cursor = Sprinkles.getDatabase().rawQuery(sql, Query.bind(args))) {
            return cursor.moveToFirst() ? Mapping.of(type).read(cursor, type) : null;
        }
    }
}
