/*
 * Adds a read_time column to documents by rebuilding the table. The current table is renamed to
 * documents_old, the new layout is created, the rows are copied by column name and the old table
 * is dropped. All earlier columns, on_device included, keep their values.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M04_AddReadTimeToEvdavia extends Migration {

    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    /**
     * The columns and their order match the previous table, with read_time added at the end and
     * defaulting to 0.
     */
    private static final String createNewDocumentsTable =
            "CREATE TABLE IF NOT EXISTS documents (    " +
            "    code TEXT PRIMARY KEY,                 " +
            "    _id INTEGER,                           " +
            "    file_location TEXT,                    " +
            "    qrcode_location TEXT,                  " +
            "    resource_uri TEXT,                     " +
            "    status TEXT,                           " +
            "    title TEXT,                            " +
            "    type TEXT,                             " +
            "    valid_to TEXT,                         " +
            "    notebook_id INTEGER,                   " +
            "    relationship_id INTEGER,               " +
            "    on_device INTEGER DEFAULT 0,           " +
            "    user_associated INTEGER DEFAULT 0,     " +
            "    download_status INTEGER DEFAULT 0,     " +
            "    read_time INTEGER DEFAULT 0         " +
            ");                                     ";

    /**
     * read_time is left out of both column lists, so every copied document gets the default 0.
     */
    private static final String copyDataToNewDocumentsTable =
            "INSERT INTO documents(code, _id, file_location, qrcode_location, " +
            "              resource_uri, status, title, type, valid_to, notebook_id, " +
            "              relationship_id, on_device, user_associated, download_status)" +
            "   SELECT code, _id, file_location, qrcode_location, resource_uri, status, " +
            "       title, type, valid_to, notebook_id, relationship_id, on_device, " +
            "        user_associated, download_status                                  " +
            "  FROM documents_old;                                                  ";

    /**
     * documents_old holds the rows until the copy completes, so the drop must come after the copy.
     */
    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase database) {
        try {
            // If any step throws, the exception is rethrown and the upgrade is rolled back, so the
            // table is not left renamed as documents_old.
            database.execSQL(renameDocumentsTable);
            // The old table must already have been renamed here; otherwise IF NOT EXISTS would
            // find documents and create nothing.
            database.execSQL(createNewDocumentsTable);
            database.execSQL(copyDataToNewDocumentsTable);
            database.execSQL(dropOldDocumentsTable);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
}
