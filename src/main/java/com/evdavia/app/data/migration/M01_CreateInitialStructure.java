/*
 * Creates the first version of the local schema: the notebooks, documents, links and tags tables.
 * doMigration runs each CREATE TABLE IF NOT EXISTS statement one after another. The later
 * migrations in this package rebuild documents and notebooks starting from the columns defined
 * here.
 */
package com.evdavia.app.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;

public class M01_CreateInitialStructure extends Migration {

    /**
     * Notebooks are keyed by _id; name and resource_uri are required, while description may be
     * NULL.
     */
    private static final String createNotebooksTable =
                "CREATE TABLE IF NOT EXISTS notebooks (                        " +
                "    _id INTEGER PRIMARY KEY,                                  " +
                "    name TEXT NOT NULL,                                       " +
                "    description TEXT,                                         " +
                "    resource_uri TEXT NOT NULL                                " +
                ");                                                            ";

    /**
     * Documents are keyed by the text column code, not by _id, which here is a plain nullable
     * integer with no uniqueness rule. The flags favorite, user_associated and download_status
     * start at 0, and last_view is stamped with the insert time unless a value is given.
     * notebook_id and relationship_id are plain integers with no foreign key declared.
     */
    private static final String createDocumentsTable =
                "CREATE TABLE IF NOT EXISTS documents (                                " +
                "    code TEXT PRIMARY KEY,                                            " +
                "    _id INTEGER,                                                      " +
                "    file_location TEXT,                                               " +
                "    qrcode_location TEXT,                                             " +
                "    resource_uri TEXT,                                                " +
                "    status TEXT,                                                      " +
                "    title TEXT,                                                       " +
                "    type TEXT,                                                        " +
                "    valid_to TEXT,                                                    " +
                "    notebook_id INTEGER,                                              " +
                "    relationship_id INTEGER,                                          " +
                "    favorite INTEGER DEFAULT 0,                                       " +
                "    user_associated INTEGER DEFAULT 0,                                " +
                "    download_status INTEGER DEFAULT 0,                                " +
                "    last_view DATETIME DEFAULT CURRENT_TIMESTAMP                      " +
                ");                                                                    ";

    /**
     * Each link names its document through document_code, which matches documents.code as text. No
     * foreign key is declared, so the database does not check that the document exists. type and
     * url are required.
     */
    private static final String createLinksTable =
                "CREATE TABLE IF NOT EXISTS links (                        " +
                "    _id INTEGER PRIMARY KEY,                                  " +
                "    document_code TEXT NOT NULL,                              " +
                "    picture TEXT,                                             " +
                "    resource_uri TEXT,                                        " +
                "    type TEXT NOT NULL,                                       " +
                "    url TEXT NOT NULL                                         " +
                ");                                                            ";

    /**
     * A tag needs only a title; tag_uri may be NULL.
     */
    private static final String createTagsTable =
                "CREATE TABLE IF NOT EXISTS tags (                        " +
                "    _id INTEGER PRIMARY KEY,                              " +
                "    title TEXT NOT NULL,                                  " +
                "    tag_uri TEXT                                          " +
                ");                                                        ";

    /**
     * IF NOT EXISTS lets a table that is already present pass without error; any other
     * SQLException is rethrown, so the migration does not count as done.
     */
    @Override
    protected void doMigration(SQLiteDatabase database) {
        try {
            // None of the four tables refers to another, so the order of creation does not matter.
            database.execSQL(createNotebooksTable);
            database.execSQL(createDocumentsTable);
            database.execSQL(createLinksTable);
            database.execSQL(createTagsTable);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }
}
