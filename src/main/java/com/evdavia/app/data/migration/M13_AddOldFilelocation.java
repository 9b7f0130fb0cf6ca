/*
 * Rebuilds documents to add file_location_old and fills it, for every existing row, with that
 * row's file_location. The four steps run in order: rename to documents_old, create, copy and
 * drop. An SQLException is logged with an M13 prefix and rethrown.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdavia.app.helpers.Logger;

import se.emilsjolander.sprinkles.Migration;

public class M13_AddOldFilelocation extends Migration {
    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    /**
     * The new column sits right after file_location. Apart from it, the columns match the table
     * M12_AddIsNewDocument builds.
     */
    private static final String createNewDocumentsTable =
            "CREATE TABLE IF NOT EXISTS documents (" +
            "    code TEXT PRIMARY KEY, " +
            "    id INTEGER, " +
            "    cover_url TEXT, " +
            "    file_location TEXT, " +
            "    file_location_old TEXT, " +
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
     * file_location is selected twice, feeding both file_location and file_location_old. A row
     * whose file_location is "a.pdf" comes out with "a.pdf" in both, and a NULL file_location
     * gives NULL in both. All twenty-one old columns are listed, is_new_document included, so its
     * stored value is copied rather than reset to the default.
     */
    private static final String copyDataToNewDocumentsTable =
        "INSERT INTO documents(code, id, cover_url, file_location, file_location_old, qrcode_location, " +
        "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id, " +
        "        offline, user_associated, read_time, last_viewed_page, " +
        "        share_enabled, links, modified_at, download_status, is_new_document) " +
        "            SELECT code, id, cover_url, file_location, file_location, qrcode_location, resource_uri, status, " +
        "       title, type, valid_to, notebook_id, relationship_id, offline, " +
        "                     user_associated, read_time, last_viewed_page, " +
        "                     share_enabled, links, modified_at, download_status, is_new_document " +
        "                                 FROM documents_old; ";

    /**
     * The drop comes after the copy, so each row's file_location is read from documents_old before
     * the table is removed.
     */
    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    /**
     * Errors are logged and rethrown, so a failure after the rename is rolled back with the rest of
     * the upgrade.
     */
    @Override
    protected void doMigration(SQLiteDatabase db) {
        try {

            // Change documents table
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException error) {
            Logger.error("M13 database migration - " + error.toString());
            throw error;
        }
    }
}
