/*
 * Checks the SQLite copy of the documents through the Sprinkles models and queries the Application
 * registers. It covers partial saves found again by code, the search task's accent-free matching
 * that skips unassociated rows, and the chain of schema migrations. The migration tests reach
 * Sprinkles' private migration list and its private doMigration method by reflection and replay
 * the steps on databases of their own. They compare every kept column before and after each step,
 * and check that a failing step leaves the stored version and data as they were.
 */
package com.evdavia.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Sprinkles;

/** The SQLite copy of the documents, as the Application sets it up, its saves and the accent-free search. */
@RunWith(RobolectricTestRunner.class)
public class LocalDocumentsTest {

    /**
     * Builds an unsaved document with only code and title set; each test saves it as it needs.
     */
    private static EvdaviaDocument document(String code, String title) {
        EvdaviaDocument document = new EvdaviaDocument();
        document.code = code;
        document.title = title;
        return document;
    }

    @Test
    public void partialSavesInsertThenUpdateTheRowFoundByCode() {
        EvdaviaDocument document = document("abc123", "Annual report");
        // No save call follows, so the row read below must come from setPinned and setNotes
        // writing their own columns; pinned comes back as the number 1.
        document.setPinned(true);
        document.setNotes("first note");

        EvdaviaDocument stored = Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, "abc123").get();
        assertNotNull(stored);
        assertEquals("abc123", stored.code);
        assertEquals(1, stored.pinned);
        assertEquals("first note", stored.notes);
        // A partial save writes only its columns (and the key of a new row).
        assertEquals(null, stored.title);
    }

    @Test
    public void searchFindsTheTitleTypedWithoutAccentsAndLeavesRemovedOnesOut() throws Exception {
        ModelList<EvdaviaDocument> documents = new ModelList<>();
        // Only c1 should match: 'Relatório Anual' contains 'relatorio' once accents and case are
        // ignored, c2 has no such word, and c3 matches the text but is marked unassociated.
        documents.add(document("c1", "Relatório Anual"));
        documents.add(document("c2", "Café da manhã"));
        EvdaviaDocument removed = document("c3", "Relatório antigo");
        removed.userAssociated = EvdaviaDocument.DOCUMENT_UNASSOCIATED;
        documents.add(removed);
        documents.saveAll();

        final List<EvdaviaDocument> found = new ArrayList<>();
        // The callback collects the results; get() waits for the task's work to end, and the idle
        // then runs what the task posted to the main looper, so found is filled before the
        // asserts.
        SearchEvdaviaTask task = new SearchEvdaviaTask("relatorio", found::addAll);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        assertEquals("c1", found.get(0).code);
    }

    /** The migrations as the Application registered them, in their order. */
    @SuppressWarnings("unchecked")
    private static List<Migration> migrations() throws Exception {
        // Reads the Sprinkles instance's private migrations list, in registration order, so index
        // 0 is the step that creates the documents table the tests insert into.
        Field registered = Sprinkles.class.getDeclaredField("migrations");
        registered.setAccessible(true);
        return (List<Migration>) registered.get(Sprinkles.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static void migrate(Migration migration, SQLiteDatabase db) throws Exception {
        // doMigration is private, so it is called by reflection; the InvocationTargetException is
        // unwrapped so callers see the migration's own failure, such as a SQLiteException.
        Method doMigration = Migration.class.getDeclaredMethod("doMigration", SQLiteDatabase.class);
        doMigration.setAccessible(true);
        try {
            doMigration.invoke(migration, db);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Every column of the document row, read as text. */
    private static Map<String, String> documentRow(SQLiteDatabase db) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(documents)", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        Map<String, String> row = new HashMap<>();
        // the columns named, since a cached "SELECT *" keeps the names of the table before a rebuild
        try (Cursor cursor = db.rawQuery("SELECT " + String.join(", ", columns) + " FROM documents", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        return row;
    }

    @Test
    public void eachUpgradeOfTheDocumentsTableKeepsEveryValueOfTheColumnsItKeeps() throws Exception {
        List<Migration> migrations = migrations();
        // An in-memory database, so each step runs only where this test calls it.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        migrate(migrations.get(0), db);
        // The single row every later step has to carry over; migration 0 must have given documents
        // a code column.
        db.execSQL("INSERT INTO documents(code) VALUES (?)", new Object[]{"c1"});
        for (int step = 1; step < migrations.size(); step++) {
            // a value of its own in every column, none of them a default
            ContentValues values = new ContentValues();
            // Each column gets its own name as its value, e.g. title holds 'title', so a step that
            // moves a value into another column or resets it shows up as a changed value.
            for (String column : documentRow(db).keySet()) {
                values.put(column, column);
            }
            db.update("documents", values, null, null);
            Map<String, String> before = documentRow(db);

            migrate(migrations.get(step), db);

            Map<String, String> after = documentRow(db);
            for (Map.Entry<String, String> column : before.entrySet()) {
                // Columns a step drops are skipped; only those still present must keep their
                // value, and the message names the migration class and the column.
                if (after.containsKey(column.getKey())) {
                    assertEquals(migrations.get(step).getClass().getSimpleName() + " " + column.getKey(),
                            column.getValue(), after.get(column.getKey()));
                }
            }
        }
        db.close();
    }

    @Test
    public void aFailedUpgradeIsRolledBackAndNotCountedAsDone() throws Exception {
        List<Migration> migrations = migrations();
        // Prepared under sprinkles.db, the file the test expects Sprinkles.getDatabase() to open
        // and upgrade.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("sprinkles.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Steps 0 to 18 give the file the schema of version 19, matching setVersion(19) below, so
        // opening it runs only the later steps.
        for (int step = 0; step < 19; step++) {
            migrate(migrations.get(step), old);
        }
        old.execSQL("INSERT INTO documents(code, title) VALUES (?, ?)", new Object[]{"c1", "Annual report"});
        // left behind by an earlier run, so the next rebuild's rename fails
        old.execSQL("CREATE TABLE documents_old (code TEXT)");
        old.setVersion(19);
        old.close();

        try {
            // Opening runs the pending upgrades, and the failing rename must surface as an
            // exception to the caller instead of leaving a half-upgraded database open.
            Sprinkles.getDatabase();
            fail("the upgrade failed, yet the database opened");
        } catch (SQLiteException expected) {
        }

        SQLiteDatabase kept = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Read back without Sprinkles: version 19 and the title still in place show the whole
        // upgrade was rolled back, so it is tried again on the next opening.
        assertEquals(19, kept.getVersion());
        assertEquals("Annual report", documentRow(kept).get("title"));
        kept.close();
    }
}
