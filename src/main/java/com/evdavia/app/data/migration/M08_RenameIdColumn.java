/*
 * Rebuilds the documents, links, notebooks and tags tables so that each one keeps its key in a
 * column named id, filled from the old _id. For each table in turn, doMigration renames it to a
 * name ending in _old, creates the new table under the original name, copies every row across with
 * INSERT ... SELECT, and drops the _old table. The tables are handled one after another, notebooks
 * first and tags last. An SQLException ends the method, so each statement must succeed before the
 * next one runs.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M08_RenameIdColumn extends Migration {
    /**
     * The rename frees the name documents. Without it, CREATE TABLE IF NOT EXISTS would find the
     * old table still in place and create nothing, so the old schema would stay.
     */
    private static final String renameDocumentsTable =
            "ALTER TABLE documents RENAME TO documents_old;";

    private static final String renameLinksTable =
            "ALTER TABLE links RENAME TO links_old;";

    private static final String renameNotebooksTable =
            "ALTER TABLE notebooks RENAME TO notebooks_old;";

    private static final String renameTagsTable =
            "ALTER TABLE tags RENAME TO tags_old;";


    /**
     * code, not id, is the primary key here, and id is an ordinary column. Because this is a TEXT
     * key on a rowid table, SQLite accepts NULL code values. Two rows with the same non-null code
     * make the copy fail.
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
     * id INTEGER PRIMARY KEY makes id the rowid. A NULL _id copied in gets a fresh number, and a
     * duplicate _id fails the insert. A row in links_old with NULL document_code, type or url also
     * fails it, because those columns are NOT NULL.
     */
    private static final String createLinksTable =
            "CREATE TABLE IF NOT EXISTS links (" +
            "    id INTEGER PRIMARY KEY, " +
            "    document_code TEXT NOT NULL, " +
            "    picture TEXT, " +
            "    resource_uri TEXT, " +
            "    type TEXT NOT NULL, " +
            "    url TEXT NOT NULL " +
            "  );                                 ";

    /**
     * A single old row with NULL name_en_us or NULL resource_uri stops the copy, because both
     * columns are NOT NULL.
     */
    private static final String createNewNotebooksTable =
            "CREATE TABLE IF NOT EXISTS notebooks (" +
            "    id INTEGER PRIMARY KEY, " +
            "    name_en_us TEXT NOT NULL, " +
            "    name_pt_br TEXT, " +
            "    description_en_us TEXT, " +
            "    description_pt_br TEXT, " +
            "    resource_uri TEXT NOT NULL " +
            "  );                                     ";

    /**
     * As in links, id here is the rowid. A row in tags_old with a NULL title makes the copy fail.
     */
    private static final String createTagsTable =
            "CREATE TABLE IF NOT EXISTS tags (" +
            "    id INTEGER PRIMARY KEY, " +
            "    title TEXT NOT NULL, " +
            "    tag_uri TEXT " +
            "  );                                ";


    /**
     * The old _id is copied into id.
     */
    private static final String copyDataToNewDocumentsTable =
        "INSERT INTO documents(code, id, cover_url, file_location, qrcode_location, " +
        "               resource_uri, status, title, type, valid_to, notebook_id, relationship_id, " +
        "        offline, user_associated, read_time, last_viewed_page, " +
        "        modified_at, download_status) " +
        "            SELECT code, _id, cover_url, file_location, qrcode_location, resource_uri, status, " +
        "       title, type, valid_to, notebook_id, relationship_id, offline, " +
        "                     user_associated, read_time, last_viewed_page, " +
        "                     modified_at, download_status " +
        "                                 FROM documents_old;                                                             ";

    /**
     * The two column lists are matched by position, so _id lands in id and every other value keeps
     * its name. Editing one list without the other shifts values into the wrong columns.
     */
    private static final String copyDataToNewLinksTable =
        "INSERT INTO links(id, document_code, picture, resource_uri, type, url) " +
        "    SELECT _id, document_code, picture, resource_uri, type, url FROM links_old;";

    private static final String copyDataToNewNotebooksTable =
        "INSERT INTO notebooks(id, name_en_us, name_pt_br, " +
        "                description_en_us, description_pt_br, resource_uri) " +
        "            SELECT _id, name_en_us, name_pt_br, description_en_us, " +
        "           description_pt_br, resource_uri  " +
        "    FROM notebooks_old; ";

    private static final String copyDataToNewTagsTable =
        "INSERT INTO tags(id, title, tag_uri) " +
        "    SELECT _id, title, tag_uri FROM tags_old;";


    private static final String dropOldDocumentsTable =
            "DROP TABLE documents_old;";

    private static final String dropOldLinksTable =
            "DROP TABLE links_old;";

    private static final String dropOldNotebooksTable =
            "DROP TABLE notebooks_old;";

    private static final String dropOldTagsTable =
            "DROP TABLE tags_old;";


    @Override
    protected void doMigration(SQLiteDatabase db) {
        // All statements share one try block. After an SQLException the remaining steps are
        // skipped and the error is rethrown, so the upgrade is rolled back.
        try {
            // Each table is dropped only after its copy, so an _old table is removed only once its
            // rows are in the new one.
            db.execSQL(renameNotebooksTable);
            db.execSQL(createNewNotebooksTable);
            db.execSQL(copyDataToNewNotebooksTable);
            db.execSQL(dropOldNotebooksTable);

            db.execSQL(renameDocumentsTable);
            db.execSQL(createNewDocumentsTable);
            db.execSQL(copyDataToNewDocumentsTable);
            db.execSQL(dropOldDocumentsTable);

            db.execSQL(renameLinksTable);
            db.execSQL(createLinksTable);
            db.execSQL(copyDataToNewLinksTable);
            db.execSQL(dropOldLinksTable);

            db.execSQL(renameTagsTable);
            db.execSQL(createTagsTable);
            db.execSQL(copyDataToNewTagsTable);
            db.execSQL(dropOldTagsTable);
        } catch (SQLException error) {
            throw error;
        }
    }
}
