/*
 * Rebuilds the documents table in SQLite so that it gains a contact column and keeps its existing
 * rows. doMigration runs four statements in a fixed order on the same database: it renames the
 * live table to documents_old, creates a new documents table with the wider schema, copies the
 * rows across by column name, and drops documents_old. The four SQL strings are private constants
 * that only doMigration uses, and each statement depends on the one before it having run.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M15_AddContact extends Migration {
    /**
     * The new table has 24 columns. After the rename, no table named documents exists, so IF NOT
     * EXISTS does not skip this create. SQLite gives a BOOLEAN column numeric affinity, so
     * contact's default is stored as the integer 0.
     */
    private static final String createNewDocumentsTable = "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY,                 id INTEGER,                            cover_url TEXT," +
            "    file_location TEXT,                    file_location_old TEXT,                qrcode_location TEXT," +
            "    resource_uri TEXT,                     status TEXT,                           title TEXT," +
            "    type TEXT,                             content_type TEXT,                     valid_to TEXT," +
            "    share_enabled TEXT,                    links TEXT,                            modified_at TEXT," +
            "    notebook_id INTEGER,                   relationship_id INTEGER,               offline INTEGER DEFAULT 0," +
            "    user_associated INTEGER DEFAULT 0,     download_status INTEGER DEFAULT 0,     read_time INTEGER DEFAULT 0," +
            "    last_viewed_page INTEGER DEFAULT 0,    is_new_document INTEGER DEFAULT 0,     contact BOOLEAN DEFAULT 0" +
            "           );                                     ";

    /**
     * The rename must come first. While documents still exists, the IF NOT EXISTS create would do
     * nothing, and the contact column would never be added.
     */
    private static final String renameDocumentsTable = "ALTER TABLE documents RENAME TO documents_old;";
    /**
     * Every old column is copied; contact is new and gets its DEFAULT value.
     */
    private static final String copyDataToNewDocumentsTable = "INSERT INTO documents(code, id, cover_url, file_location, file_location_old, qrcode_location," +
            "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id," +
            "                       offline, user_associated, read_time, last_viewed_page, " +
            "                       content_type, share_enabled, links, modified_at, download_status, is_new_document)" +
            "                     SELECT code, id, cover_url, file_location, file_location_old, qrcode_location, resource_uri, status," +
            "        title, type, valid_to, notebook_id, relationship_id, offline," +
            "                     user_associated, read_time, last_viewed_page, " +
            "                     content_type, share_enabled, links, modified_at, download_status, is_new_document" +
            "                                 FROM documents_old;                                                             ";
    /**
     * The drop runs last because documents_old is the source of the copy. Dropping it any earlier
     * would lose the rows before they reach the new table.
     */
    private static final String dropOldDocumentsTable = "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        // The steps run in order. The first SQLException skips the rest and is rethrown, so a
        // failure after the rename is rolled back.
        try {
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            // Values are matched by position between the two column lists, not by the table's own
            // column order. For example, content_type is 18th in both lists, so it lands in
            // content_type even though it is the 11th column of the new table.
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException e) {
            // The error is logged and rethrown, so the caller does not see the migration as
            // finished.
            Logger.error("M15 database migration - " + e.toString());
            // android.database.SQLException is a RuntimeException, so it can be rethrown without a
            // throws clause on doMigration.
            throw e;
        }
    }
}
