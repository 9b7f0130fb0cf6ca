/*
 * Rebuilds the documents table so that it gains an integer author column and keeps its existing
 * rows. doMigration renames documents to documents_old, creates a 28-column documents table,
 * copies the 27 carried-over columns by name, and drops documents_old. Each statement needs the
 * one before it to have run. The statements are private constants used only by doMigration.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M19_AddAuthorID extends Migration {
    /**
     * author is the third column of the new schema and has no DEFAULT. The new table has 28
     * columns in total.
     */
    private static final String createNewDocumentsTable = "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY,                 id INTEGER,                            author INTEGER," +
            "    cover_url TEXT,                        file_location TEXT,                    file_location_old TEXT," +
            "    webform_url TEXT,                      qrcode_location TEXT,                  resource_uri TEXT," +
            "    status TEXT,                           title TEXT,                            type TEXT," +
            "    content_type TEXT,                     valid_to TEXT,                         share_enabled TEXT," +
            "    links TEXT,                            notes TEXT,                            modified_at TEXT," +
            "    notebook_id INTEGER,                   relationship_id INTEGER,               offline INTEGER DEFAULT 0," +
            "    user_associated INTEGER DEFAULT 0,     download_status INTEGER DEFAULT 0,     read_time INTEGER DEFAULT 0," +
            "    last_viewed_page INTEGER DEFAULT 0,    is_new_document INTEGER DEFAULT 0,     contact BOOLEAN DEFAULT 0," +
            "    redirect BOOLEAN DEFAULT 0" +
            "           );                                     ";

    /**
     * The rename must run before the create. Otherwise the IF NOT EXISTS create finds documents
     * already present and author is never added.
     */
    private static final String renameDocumentsTable = "ALTER TABLE documents RENAME TO documents_old;";
    /**
     * author is not in the column list, so every copied row has author set to NULL.
     */
    private static final String copyDataToNewDocumentsTable = "INSERT INTO documents(code, id, cover_url, file_location, file_location_old, qrcode_location," +
            "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id," +
            "                       offline, user_associated, read_time, last_viewed_page, " +
            "                       content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                       contact, notes, redirect, webform_url)" +
            "                     SELECT code, id, cover_url, file_location, file_location_old, qrcode_location, resource_uri, status," +
            "        title, type, valid_to, notebook_id, relationship_id, offline," +
            "                     user_associated, read_time, last_viewed_page, " +
            "                     content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                     contact, notes, redirect, webform_url" +
            "                                 FROM documents_old;                                                             ";
    /**
     * The drop runs only after the copy, since documents_old is its source.
     */
    private static final String dropOldDocumentsTable = "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        // The first failing statement ends the sequence; its error is rethrown, so the upgrade is
        // rolled back.
        try {
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            // webform_url is now the 27th entry in both lists, so any value stored in that column
            // since it was added is kept.
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException e) {
            // The exception is logged and rethrown.
            Logger.error("M19 database migration - " + e.toString());
            // The rethrow needs no throws clause because android.database.SQLException extends
            // RuntimeException.
            throw e;
        }
    }
}
