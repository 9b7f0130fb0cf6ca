/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A row of the class's @Table. Saving upserts by the @Key: a full save writes every @Column, a partial
 * save only the named columns (and the key when the row is new). The async forms run in order on one
 * background thread and call back on the main thread.
 */
public abstract class Model implements QueryResult {

    public interface OnSavedCallback {
        void onSaved();
    }

    static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

    protected void beforeSave() {
    }

    public boolean save() {
        return saveColumns(null);
    }

    public boolean save(String column) {
        List<String> columns = new ArrayList<>();
        columns.add(column);
        return saveColumns(columns);
    }

    public boolean save(List<String> columns) {
        return saveColumns(columns);
    }

    public void saveAsync() {
        saveAsync((List<String>) null, null);
    }

    public void saveAsync(String column) {
        List<String> columns = new ArrayList<>();
        columns.add(column);
        saveAsync(columns, null);
    }

    public void saveAsync(List<String> columns) {
        saveAsync(columns, null);
    }

    public void saveAsync(final List<String> columns, final OnSavedCallback callback) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                if (saveColumns(columns) && callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved();
                        }
                    });
                }
            }
        });
    }

    public void delete() {
        Mapping mapping = Mapping.of(getClass());
        // No change is announced after a delete or save in this stub, unlike Sprinkles, which
        // notifies observers so that queries loaded with getAsync for the model class reload.
        Sprinkles.getDatabase().delete(mapping.table, mapping.keyColumn + "=?", new String[]{keyValue(mapping)});
    }

    public void deleteAsync() {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                delete();
            }
        });
    }

    private String keyValue(Mapping mapping) {
        try {
            return String.valueOf(mapping.key.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** columns == null writes every column. */
    synchronized boolean saveColumns(Collection<String> columns) {
        // There is no isValid() check and no beforeCreate() before a new row is inserted, unlike
        // Sprinkles, where save returns false for an invalid model and calls beforeCreate on
        // insert.
        beforeSave();
        Mapping mapping = Mapping.of(getClass());
        SQLiteDatabase db = Sprinkles.getDatabase();
        ContentValues values = new ContentValues();
        for (String column : columns == null ? mapping.columns.keySet() : columns) {
            mapping.put(values, column, this);
        }
        boolean exists = false;
        if (!(mapping.autoIncrement && isUnsetKey(mapping))) {
            try (Cursor cursor = db.rawQuery("SELECT 1 FROM " + mapping.table + " WHERE " + mapping.keyColumn + "=?",
                    new String[]{keyValue(mapping)})) {
                exists = cursor.moveToFirst();
            }
        }
        if (exists) {
            values.remove(mapping.keyColumn);
            return values.size() == 0
                    || db.update(mapping.table, values, mapping.keyColumn + "=?", new String[]{keyValue(mapping)}) > 0;
        }
        if (mapping.autoIncrement) {
            values.remove(mapping.keyColumn);
            long rowId = db.insert(mapping.table, null, values);
            if (rowId < 0) {
                return false;
            }
            try {
                mapping.key.set(this, mapping.key.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        mapping.put(values, mapping.keyColumn, this);
        return db.insert(mapping.table, null, values) >= 0;
    }

    private boolean isUnsetKey(Mapping mapping) {
        try {
            Object value = mapping.key.get(this);
            return value == null || ((Number) value).longValue() == 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
