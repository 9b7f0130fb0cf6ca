/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.app.LoaderManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/** A query for many rows, read at once with get() or off the main thread with getAsync(). */
public final class ManyQuery<T extends QueryResult> {

    public interface ResultHandler<T extends QueryResult> {
        boolean handleResult(CursorList<T> result);
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Class<T> type;
    private final String sql;
    private final Object[] args;

    ManyQuery(Class<T> type, String sql, Object... args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }

    public CursorList<T> get() {
        return new CursorList<>(Sprinkles.getDatabase().rawQuery(sql, Query.bind(args)), type);
    }

    /**
     * Runs the query on the models' background thread and hands the rows to the handler on the main
     * thread; returns the id of this load.
     */
    @SafeVarargs
    public final int getAsync(LoaderManager loaderManager, final ResultHandler<T> handler,
                              Class<? extends Model>... respondsToUpdatedOf) {
        Model.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final CursorList<T> result = get();
                result.size();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handleResult(result);
                    }
                });
            }
        });
        return NEXT_ID.incrementAndGet();
    }
}
