/*
 * Removes the last_view column from documents by rebuilding the table, then remaps the
 * user_associated values. The old table is renamed aside, a new one without last_view is created,
 * the remaining columns are copied across by name, and the old table is dropped, taking the
 * last_view values with it. The updates run last, on the new table.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M02_RemoveLastViewFromEvdavia extends Migration {

    /**
     * Renaming first frees the name documents, so the CREATE TABLE IF NOT EXISTS below really
     * creates a table instead of finding the old one and doing nothing.
     */
    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    private static final String createNewDocumentsTable =
            "CREATE TABLE IF NOT EXISTS documents (                                " +
            "    code TEXT PRIMARY KEY,                                            " +
            "    _id INTEGER,                                                      " +
            "    file_location TEXT,                                               " +
            "    qrcode_location TEXT,                                             " +
            "    resource_uri TEXT,                                                " +
            "    status TEXT,                                                      " +
            "    title TEXT,                                                       " +
            "    type TEXT,                                                        " +
            "    valid_to TEXT,                                                    " +
            "    notebook_id INTEGER,                                              " +
            "    relationship_id INTEGER,                                          " +
            "    favorite INTEGER DEFAULT 0,                                       " +
            "    user_associated INTEGER DEFAULT 0,                                " +
            "    download_status INTEGER DEFAULT 0                                 " +
            ");                                                                    ";

    /**
     * Every column of the new table is listed, so each row keeps its code, flags and other values
     * unchanged.
     */
    private static final String copyDataToNewDocumentsTable =
            "INSERT INTO documents(code, _id, file_location, qrcode_location,  " +
            "          resource_uri, status, title, type, valid_to, notebook_id, " +
            "          relationship_id, favorite, user_associated, download_status) " +
            "SELECT code, _id, file_location, qrcode_location, resource_uri,  " +
            "           status, title, type, valid_to, notebook_id, relationship_id, " +
            "           favorite, user_associated, download_status                   " +
            "FROM documents_old;                                                     ";

    /**
     * The two updates must run in this order. A row holding 2 becomes 1 only after the 1-to-0 pass
     * has finished, so it stays 1. In reverse order that row would go from 2 to 1 and then from 1
     * to 0. Rows with any other value, such as 0, are left alone.
     */
    private static final String updateDataOnDocumentsTable =
            // Set user_associated 0 if it is 1
            "UPDATE documents SET user_associated = 0 WHERE user_associated = 1;" +

            // Set user_associated 1 if it is 2
            "UPDATE documents SET user_associated = 1 WHERE user_associated = 2;";

    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase database) {
        try {
            database.execSQL(renameDocumentsTable);
            database.execSQL(createNewDocumentsTable);
            database.execSQL(copyDataToNewDocumentsTable);
            database.execSQL(dropOldDocumentsTable);
            // execSQL runs only the first statement of a string, so each update runs on its own
            for (String statement : updateDataOnDocumentsTable.split(";")) {
                // Splitting on ";" yields the two UPDATE strings; String.split drops the empty
                // piece after the final semicolon.
                database.execSQL(statement);
            }
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
}
