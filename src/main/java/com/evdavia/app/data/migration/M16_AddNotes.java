/*
 * Rebuilds the documents table so that it gains a notes text column and keeps its existing rows.
 * doMigration renames documents to documents_old, creates documents with a 25-column schema,
 * copies the 24 carried-over columns by name, and drops documents_old. The four statements are
 * private constants that only doMigration uses, and each one relies on the one before it having
 * run. Apart from the notes column, the column set matches the table that the contact migration
 * builds.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M16_AddNotes extends Migration {
    /**
     * The new schema is the previous one plus notes TEXT. notes has no DEFAULT, so it is NULL
     * wherever it is not supplied. The create only takes effect because the rename has already
     * freed the name documents.
     */
    private static final String createNewDocumentsTable = "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY,                 id INTEGER,                            cover_url TEXT," +
            "    file_location TEXT,                    file_location_old TEXT,                qrcode_location TEXT," +
            "    resource_uri TEXT,                     status TEXT,                           title TEXT," +
            "    type TEXT,                             content_type TEXT,                     valid_to TEXT," +
            "    share_enabled TEXT,                    links TEXT,                            notes TEXT," +
            "    modified_at TEXT,                      notebook_id INTEGER,                   relationship_id INTEGER," +
            "    offline INTEGER DEFAULT 0,             user_associated INTEGER DEFAULT 0," +
            "    download_status INTEGER DEFAULT 0,     read_time INTEGER DEFAULT 0," +
            "    last_viewed_page INTEGER DEFAULT 0,    is_new_document INTEGER DEFAULT 0," +
            "    contact BOOLEAN DEFAULT 0" +
            "           );                                     ";

    /**
     * The rename has to come before the create. While documents exists, the IF NOT EXISTS create
     * is a no-op, and notes would not be added.
     */
    private static final String renameDocumentsTable = "ALTER TABLE documents RENAME TO documents_old;";
    /**
     * notes is not in the list, so it starts as NULL.
     */
    private static final String copyDataToNewDocumentsTable = "INSERT INTO documents(code, id, cover_url, file_location, file_location_old, qrcode_location," +
            "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id," +
            "                       offline, user_associated, read_time, last_viewed_page, " +
            "                       content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                       contact)" +
            "                     SELECT code, id, cover_url, file_location, file_location_old, qrcode_location, resource_uri, status," +
            "        title, type, valid_to, notebook_id, relationship_id, offline," +
            "                     user_associated, read_time, last_viewed_page, " +
            "                     content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                     contact" +
            "                                 FROM documents_old;                                                             ";
    /**
     * The drop is the last step because documents_old has to outlive the copy that reads from it.
     */
    private static final String dropOldDocumentsTable = "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        // An exception at any step stops the steps after it and is rethrown, so the upgrade is
        // rolled back.
        try {
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            // contact now sits at the end of both lists, 24th in each, so its values carry over
            // into the column of the same name.
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException e) {
            // The error is logged and rethrown, so a failed migration does not count as done.
            Logger.error("M16 database migration - " + e.toString());
            // Because android.database.SQLException is unchecked, rethrowing it needs no throws
            // clause on doMigration.
            throw e;
        }
    }
}
