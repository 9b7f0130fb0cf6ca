/*
 * Deletes the rows of documents that have neither a title nor a code. An SQLException is logged
 * with an M11 prefix and rethrown.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M11_RemoveGhostDocuments extends Migration {
    /**
     * Both values must be NULL, so a row missing only its title is kept.
     */
    private static final String deleteGhostDocuments =
            "DELETE FROM documents WHERE title IS NULL AND code IS NULL";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        try {
            // Remove ghost documents
            db.execSQL(deleteGhostDocuments);
        } catch (SQLException error) {
            Logger.error("M11 database migration - " + error.toString());
            throw error;
        }
    }
}
