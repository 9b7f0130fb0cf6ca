/*
 * Drops the links table and rebuilds documents with an extra links TEXT column, keeping every
 * other column and row. doMigration first drops links, then renames documents to documents_old,
 * creates the new documents table, copies the rows and drops documents_old. An SQLException from
 * any statement stops the sequence and is rethrown to the caller.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M09_RemoveLinksTable extends Migration {
    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    /**
     * This has the same columns as the table M08_RenameIdColumn builds, plus links TEXT. code
     * stays the primary key, so duplicate codes in documents_old would fail the copy.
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
            "    links TEXT, " +
            "    modified_at TEXT, " +
            "    notebook_id INTEGER, " +
            "    relationship_id INTEGER, " +
            "    offline INTEGER DEFAULT 0, " +
            "    user_associated INTEGER DEFAULT 0, " +
            "    download_status INTEGER DEFAULT 0, " +
            "    read_time INTEGER DEFAULT 0, " +
            "    last_viewed_page INTEGER DEFAULT 0" +
            "  );                                     ";

    /**
     * The column lists leave out links, which is new, so it starts as NULL.
     */
    private static final String copyDataToNewDocumentsTable =
        "INSERT INTO documents(code, id, cover_url, file_location, qrcode_location, " +
        "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id, " +
        "        offline, user_associated, read_time, last_viewed_page, " +
        "        modified_at, download_status) " +
        "            SELECT code, id, cover_url, file_location, qrcode_location, resource_uri, status, " +
        "       title, type, valid_to, notebook_id, relationship_id, offline, " +
        "                     user_associated, read_time, last_viewed_page, " +
        "                     modified_at, download_status " +
        "                                 FROM documents_old; ";

    /**
     * This is a plain DROP with no IF EXISTS, so it raises an SQLException when no links table
     * exists.
     */
    private static final String dropLinksTable =
            "DROP TABLE links;";

    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    /**
     * links is dropped first. A failure further on is rethrown, so the upgrade is rolled back with
     * the drop.
     */
    @Override
    protected void doMigration(SQLiteDatabase db) {
        try {
            //Remove old links table
            db.execSQL(dropLinksTable);

            // Change documents table
            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            // The select reads id rather than _id, so it relies on documents_old having the schema
            // M08_RenameIdColumn created.
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);
        } catch (SQLException error) {
            throw error;
        }
    }
}
