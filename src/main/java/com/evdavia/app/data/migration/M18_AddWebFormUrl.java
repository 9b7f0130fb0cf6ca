/*
 * Rebuilds the documents table so that it gains a webform_url text column and keeps its existing
 * rows. doMigration renames documents to documents_old, creates a 27-column documents table,
 * copies 26 columns by name, and drops documents_old. The four statements depend on running in
 * that order. Their SQL is held in private constants that only doMigration reads.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M18_AddWebFormUrl extends Migration {
    /**
     * webform_url is placed sixth in this schema. Its position here does not matter to the copy,
     * because the INSERT names every column it fills.
     */
    private static final String createNewDocumentsTable = "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY,                 id INTEGER,                            cover_url TEXT," +
            "    file_location TEXT,                    file_location_old TEXT,                webform_url TEXT," +
            "    qrcode_location TEXT,                  resource_uri TEXT,                     status TEXT," +
            "    title TEXT,                            type TEXT,                             content_type TEXT," +
            "    valid_to TEXT,                         share_enabled TEXT,                    links TEXT," +
            "    notes TEXT,                            modified_at TEXT,                      notebook_id INTEGER," +
            "    relationship_id INTEGER,               offline INTEGER DEFAULT 0,             user_associated INTEGER DEFAULT 0," +
            "    download_status INTEGER DEFAULT 0,     read_time INTEGER DEFAULT 0,           last_viewed_page INTEGER DEFAULT 0," +
            "    is_new_document INTEGER DEFAULT 0,     contact BOOLEAN DEFAULT 0,             redirect BOOLEAN DEFAULT 0" +
            "           );                                     ";

    /**
     * The rename comes first because, while documents exists, the IF NOT EXISTS create would not
     * run and webform_url would be missing.
     */
    private static final String renameDocumentsTable = "ALTER TABLE documents RENAME TO documents_old;";
    /**
     * webform_url appears in neither list and has no DEFAULT, so every copied row holds NULL
     * there. redirect is new to both lists at position 26, so flags that were already set carry
     * over.
     */
    private static final String copyDataToNewDocumentsTable = "INSERT INTO documents(code, id, cover_url, file_location, file_location_old, qrcode_location," +
            "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id," +
            "                       offline, user_associated, read_time, last_viewed_page, " +
            "                       content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                       contact, notes, redirect)" +
            "                     SELECT code, id, cover_url, file_location, file_location_old, qrcode_location, resource_uri, status," +
            "        title, type, valid_to, notebook_id, relationship_id, offline," +
            "                     user_associated, read_time, last_viewed_page, " +
            "                     content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                     contact, notes, redirect" +
            "                                 FROM documents_old;                                                             ";

    /**
     * The drop is kept last because the copy still reads documents_old.
     */
    private static final String dropOldDocumentsTable = "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        // If any statement throws, the statements after it are skipped and the rethrown error
        // rolls the upgrade back.
        try {
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException e) {
            // The error is logged and rethrown, so the migration does not count as done.
            Logger.error("M18 database migration - " + e.toString());
            // SQLException here is android.database.SQLException, which is unchecked, so the
            // rethrow needs no throws clause.
            throw e;
        }
    }
}
