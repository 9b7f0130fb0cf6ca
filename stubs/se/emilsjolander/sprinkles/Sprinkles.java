/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's SQLite database. Migrations are added in order before the first use; the database
 * version is their count, and a new or older database runs the ones it has not run yet.
 */
public final class Sprinkles {
    private static final String DATABASE_NAME = "sprinkles.db";
    private static Sprinkles instance;

    private final Context context;
    private final List<Migration> migrations = new ArrayList<>();
    private SQLiteOpenHelper helper;

    private Sprinkles(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Sprinkles init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Sprinkles(context);
        }
        return instance;
    }

    public static Sprinkles getInstance(Context context) {
        return init(context);
    }

    public synchronized void addMigration(Migration migration) {
        migrations.add(migration);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            throw new IllegalStateException("Sprinkles.init() was not called");
        }
        if (instance.helper == null) {
            instance.helper = instance.new Helper();
        }
        return instance.helper.getWritableDatabase();
    }

    private class Helper extends SQLiteOpenHelper {
        Helper() {
            super(context, DATABASE_NAME, null, Math.max(1, migrations.size()));
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onUpgrade(db, 0, migrations.size());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (int i = oldVersion; i < newVersion; i++) {
                migrations.get(i).doMigration(db);
            }
        }
    }
}
