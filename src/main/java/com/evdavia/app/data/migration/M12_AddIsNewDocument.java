/*
 * Rebuilds documents to add is_new_document INTEGER DEFAULT 0, keeping all earlier columns and
 * rows. doMigration runs four statements: rename to documents_old, create, copy and drop. Any
 * SQLException is logged with an M12 prefix and then rethrown.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M12_AddIsNewDocument extends Migration {
    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    /**
     * Compared with the table M10_AddShareEnabled builds, only is_new_document is new. The other
     * twenty columns keep the same types, defaults and primary key.
     */
    private static final String createNewDocumentsTable =
            "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY, " +
            "    id INTEGER, " +
            "    cover_url TEXT, " +
            "    file_location TEXT, " +
            "    qrcode_location TEXT, " +
            "    resource_uri TEXT, " +
            "    status TEXT, " +
            "    title TEXT, " +
            "    type TEXT, " +
            "    valid_to TEXT, " +
            "    share_enabled TEXT, " +
            "    links TEXT, " +
            "    modified_at TEXT, " +
            "    notebook_id INTEGER, " +
            "    relationship_id INTEGER, " +
            "    offline INTEGER DEFAULT 0, " +
            "    user_associated INTEGER DEFAULT 0, " +
            "    download_status INTEGER DEFAULT 0, " +
            "    read_time INTEGER DEFAULT 0, " +
            "    last_viewed_page INTEGER DEFAULT 0," +
            "    is_new_document INTEGER DEFAULT 0" +
            "  );                                     ";

    /**
     * is_new_document is new and not copied, so it takes its default 0.
     */
    private static final String copyDataToNewDocumentsTable =
        "INSERT INTO documents(code, id, cover_url, file_location, qrcode_location, " +
        "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id, " +
        "        offline, user_associated, read_time, last_viewed_page, " +
        "        share_enabled, links, modified_at, download_status) " +
        "            SELECT code, id, cover_url, file_location, qrcode_location, resource_uri, status, " +
        "       title, type, valid_to, notebook_id, relationship_id, offline, " +
        "                     user_associated, read_time, last_viewed_page, " +
        "                     share_enabled, links, modified_at, download_status " +
        "                                 FROM documents_old; ";

    /**
     * This is the one statement that discards rows, so it may run only after the copy above has
     * succeeded.
     */
    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    /**
     * The steps must run in order: rename before create, because the new table takes the name
     * documents, and drop only after the copy. Errors are logged and rethrown, so the rest is skipped
     * and the upgrade is rolled back.
     */
    @Override
    protected void doMigration(SQLiteDatabase db) {
        try {

            // Change documents table
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            // The twenty listed columns line up by position between INSERT and SELECT. For
            // example, a row in documents_old with share_enabled 'x' and links NULL keeps exactly
            // those two values here.
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException error) {
            // Only error.toString() is logged. The caught exception itself is what the caller
            // receives.
            Logger.error("M12 database migration - " + error.toString());
            throw error;
        }
    }
}
