/*
 * Rebuilds the notebooks table to hold names and descriptions in two languages, then rebuilds
 * documents with on_device in place of favorite. Each rebuild takes four steps: rename the table
 * to *_old, create the new layout, copy the rows across, then drop the old table. Notebooks is
 * rebuilt first and documents second. The two sequences touch separate tables, so neither reads
 * the other's results.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M03_AddNewColumnsToCategory extends Migration {

    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    private static final String createNewDocumentsTable =
            "CREATE TABLE IF NOT EXISTS documents (    " +
            "    code TEXT PRIMARY KEY,                 " +
            "    _id INTEGER,                           " +
            "    file_location TEXT,                    " +
            "    qrcode_location TEXT,                  " +
            "    resource_uri TEXT,                     " +
            "    status TEXT,                           " +
            "    title TEXT,                            " +
            "    type TEXT,                             " +
            "    valid_to TEXT,                         " +
            "    notebook_id INTEGER,                   " +
            "    relationship_id INTEGER,               " +
            "    on_device INTEGER DEFAULT 0,           " +
            "    user_associated INTEGER DEFAULT 0,     " +
            "    download_status INTEGER DEFAULT 0      " +
            ");                                         ";

    /**
     * Columns are matched by position, so each document's favorite value lands in on_device: a row
     * with favorite = 1 has on_device = 1 afterwards.
     */
    private static final String copyDataToNewDocumentsTable =
            "INSERT INTO documents(code, _id, file_location, qrcode_location, " +
            "        resource_uri, status, title, type, valid_to, notebook_id, " +
            "                 relationship_id, on_device, user_associated, download_status)" +
            "           SELECT code, _id, file_location, qrcode_location, resource_uri, status, " +
            "                        title, type, valid_to, notebook_id, " +
            "                        relationship_id, favorite, " +
            "                        user_associated, download_status                          " +
            "                          FROM documents_old;                                                          ";

    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    private static final String renameNotebooksTable =
            "ALTER TABLE notebooks RENAME TO notebooks_old;";

    /**
     * The old single-language columns map to the en_us ones, and name_en_us keeps the NOT NULL
     * rule that name had.
     */
    private static final String createNewNotebooksTable =
            "CREATE TABLE IF NOT EXISTS notebooks (    _id INTEGER PRIMARY KEY,               " +
            "    name_en_us TEXT NOT NULL,              " +
            "    name_pt_br TEXT,                       " +
            "    description_en_us TEXT,                " +
            "    description_pt_br TEXT,                " +
            "    resource_uri TEXT NOT NULL          "   +
            ");                                     ";

    /**
     * Only the en_us columns are filled from the old table, so name_pt_br and description_pt_br
     * are NULL on every existing notebook.
     */
    private static final String copyDataToNewNotebooksTable =
            "INSERT INTO notebooks(_id, name_en_us, description_en_us, resource_uri) " +
            "    SELECT _id, name, description, resource_uri FROM notebooks_old;";

    private static final String dropOldNotebooksTable =
            "DROP TABLE notebooks_old;";

    @Override
    protected void doMigration(SQLiteDatabase database) {
        try {
            // The rename must come before the create. While the old table still holds the name
            // notebooks, CREATE TABLE IF NOT EXISTS would do nothing and the copy would read from
            // a table that does not exist.
            database.execSQL(renameNotebooksTable);
            database.execSQL(createNewNotebooksTable);
            database.execSQL(copyDataToNewNotebooksTable);
            database.execSQL(dropOldNotebooksTable);

            database.execSQL(renameDocumentsTable);
            database.execSQL(createNewDocumentsTable);
            database.execSQL(copyDataToNewDocumentsTable);
            database.execSQL(dropOldDocumentsTable);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
}
