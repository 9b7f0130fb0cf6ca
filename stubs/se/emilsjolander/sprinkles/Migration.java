/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

/** One step of the schema; the database version is the number of migrations added. */
public abstract class Migration {
    protected abstract void doMigration(SQLiteDatabase db);
}
