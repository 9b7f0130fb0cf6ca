/*
 * Adds a nullable cover_url text column to documents with the usual rebuild: rename to
 * documents_old, create the new layout, copy the rows and drop the old table. Copied rows keep all
 * their values, including modified_at from the previous migration, and start with no cover URL.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M06_AddCoverURLToEvdavia extends Migration {

    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    /**
     * cover_url is placed right after _id. Because the copy names its columns, this position does
     * not affect which value goes where.
     */
    private static final String createNewDocumentsTable =
            "CREATE TABLE IF NOT EXISTS documents (    " +
            "    code TEXT PRIMARY KEY,                 " +
            "    _id INTEGER,                           " +
            "    cover_url TEXT,                        " +
            "    file_location TEXT,                    " +
            "    qrcode_location TEXT,                  " +
            "    resource_uri TEXT,                     " +
            "    status TEXT,                           " +
            "    title TEXT,                            " +
            "    type TEXT,                             " +
            "    valid_to TEXT,                         " +
            "    modified_at TEXT,                      " +
            "    notebook_id INTEGER,                   " +
            "    relationship_id INTEGER,               " +
            "    on_device INTEGER DEFAULT 0,           " +
            "    user_associated INTEGER DEFAULT 0,     " +
            "    download_status INTEGER DEFAULT 0,     " +
            "    read_time INTEGER DEFAULT 0         " +
            ");                                     ";

    /**
     * cover_url is not listed because documents_old lacks it, so every existing document has
     * cover_url NULL until a value is written.
     */
    private static final String copyDataToNewDocumentsTable =
            "INSERT INTO documents(code, _id, file_location, qrcode_location, " +
                    "          resource_uri, status, title, type, valid_to, modified_at, notebook_id, " +
                    "        relationship_id, on_device, user_associated, download_status, read_time)" +
                    "   SELECT code, _id, file_location, qrcode_location, resource_uri, status, " +
                    "          title, type, valid_to, modified_at, notebook_id, relationship_id, on_device, " +
                    "            user_associated, download_status, read_time                                 " +
                    "    FROM documents_old;                                                            ";

    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    @Override
    protected void doMigration(SQLiteDatabase database) {
        try {
            // The order is fixed: the rename frees the name, the create builds the new table, the
            // copy reads documents_old, and only then can documents_old be dropped.
            database.execSQL(renameDocumentsTable);
            database.execSQL(createNewDocumentsTable);
            database.execSQL(copyDataToNewDocumentsTable);
            database.execSQL(dropOldDocumentsTable);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
}
