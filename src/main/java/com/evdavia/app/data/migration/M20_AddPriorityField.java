/*
 * Rebuilds the documents table so that it gains a priority integer column and keeps its existing
 * rows. doMigration renames documents to documents_old, creates a 29-column documents table,
 * copies the 28 carried-over columns by name, and drops documents_old. Each step in that order
 * depends on the previous one. The SQL strings are private constants read only by doMigration.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M20_AddPriorityField extends Migration {
    /**
     * priority INTEGER DEFAULT 0 sits between notebook_id and relationship_id. The new table has
     * 29 columns in total.
     */
    private static final String createNewDocumentsTable = "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY,                 id INTEGER,                            author INTEGER," +
            "    cover_url TEXT,                        file_location TEXT,                    file_location_old TEXT," +
            "    webform_url TEXT,                      qrcode_location TEXT,                  resource_uri TEXT," +
            "    status TEXT,                           title TEXT,                            type TEXT," +
            "    content_type TEXT,                     valid_to TEXT,                         share_enabled TEXT," +
            "    links TEXT,                            notes TEXT,                            modified_at TEXT," +
            "    notebook_id INTEGER,                   priority INTEGER DEFAULT 0,            relationship_id INTEGER," +
            "    offline INTEGER DEFAULT 0,             user_associated INTEGER DEFAULT 0,     download_status INTEGER DEFAULT 0," +
            "    read_time INTEGER DEFAULT 0,           last_viewed_page INTEGER DEFAULT 0,    is_new_document INTEGER DEFAULT 0," +
            "    contact BOOLEAN DEFAULT 0,             redirect BOOLEAN DEFAULT 0" +
            "           );                                     ";

    /**
     * The rename has to come first. While documents exists, the IF NOT EXISTS create does nothing
     * and priority would be missing.
     */
    private static final String renameDocumentsTable = "ALTER TABLE documents RENAME TO documents_old;";
    /**
     * priority is not copied, so every migrated row gets 0.
     */
    private static final String copyDataToNewDocumentsTable = "INSERT INTO documents(code, id, cover_url, file_location, file_location_old, qrcode_location," +
            "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id," +
            "                       offline, user_associated, read_time, last_viewed_page, " +
            "                       content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                       contact, notes, redirect, webform_url, author)" +
            "                     SELECT code, id, cover_url, file_location, file_location_old, qrcode_location, resource_uri, status," +
            "        title, type, valid_to, notebook_id, relationship_id, offline," +
            "                     user_associated, read_time, last_viewed_page, " +
            "                     content_type, share_enabled, links, modified_at, download_status, is_new_document, " +
            "                     contact, notes, redirect, webform_url, author" +
            "                                 FROM documents_old;                                                             ";
    /**
     * The drop is last because the copy reads every row from documents_old before it can be
     * removed.
     */
    private static final String dropOldDocumentsTable = "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase db) {
        // An SQLException at any step skips the steps after it and is rethrown, so the upgrade is
        // rolled back.
        try {
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            // author is now the 28th entry in both lists, so the values it has held since the
            // previous migration carry over.
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException e) {
            // The failure is logged and rethrown to the caller.
            Logger.error("M20 database migration - " + e.toString());
            // android.database.SQLException is a RuntimeException, so it is rethrown here without
            // a throws clause.
            throw e;
        }
    }
}
