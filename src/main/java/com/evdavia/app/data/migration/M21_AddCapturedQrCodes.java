/*
 * Adds a captured_qr_codes table in one statement and leaves the documents table unchanged. A
 * failure is logged with the migration's tag and then rethrown.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M21_AddCapturedQrCodes extends Migration {
    /**
     * With AUTOINCREMENT, SQLite never reuses the id of a deleted row. captured_date defaults to
     * CURRENT_TIMESTAMP, which SQLite records in UTC when an insert omits that column. IF NOT
     * EXISTS makes the statement a no-op if the table already exists.
     */
    private static final String createCapturedQrCodesTable = "CREATE TABLE IF NOT EXISTS captured_qr_codes (" +
            "                 id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "                type TEXT,                                           " +
            "                title TEXT,                                          " +
            "                content TEXT,                                        " +
            "                captured_date DATETIME DEFAULT CURRENT_TIMESTAMP" +
            "  );" +
            "                                                   ";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        try {
            db.execSQL(createCapturedQrCodesTable);
        } catch (SQLException e) {
            // A failure is logged and rethrown.
            Logger.error("M21 database migration - " + e.toString());
            // android.database.SQLException is unchecked, so doMigration can rethrow it without a
            // throws clause.
            throw e;
        }
    }
}
