/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** The rows of a query, read into T one by one from the open cursor. */
public final class CursorList<T extends QueryResult> implements Iterable<T>, Closeable {
    private final Cursor cursor;
    private final Class<T> type;

    CursorList(Cursor cursor, Class<T> type) {
        this.cursor = cursor;
        this.type = type;
    }

    public int size() {
        return cursor.getCount();
    }

    public T get(int position) {
        cursor.moveToPosition(position);
        return Mapping.of(type).read(cursor, type);
    }

    public List<T> asList() {
        List<T> list = new ArrayList<>();
        for (T item : this) {
            list.add(item);
        }
        return list;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int position;

            @Override
            public boolean hasNext() {
                return position < size();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(position++);
            }
        };
    }

    @Override
    public void close() {
        cursor.close();
    }
}
