package com.evdavia.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;

/** The SQLite copy of the documents, as the Application sets it up, its saves and the accent-free search. */
@RunWith(RobolectricTestRunner.class)
public class LocalDocumentsTest {

    private static EvdaviaDocument document(String code, String title) {
        EvdaviaDocument document = new EvdaviaDocument();
        document.code = code;
        document.title = title;
        return document;
    }

    @Test
    public void partialSavesInsertThenUpdateTheRowFoundByCode() {
        EvdaviaDocument document = document("abc123", "Annual report");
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
        documents.add(document("c1", "Relatório Anual"));
        documents.add(document("c2", "Café da manhã"));
        EvdaviaDocument removed = document("c3", "Relatório antigo");
        removed.userAssociated = EvdaviaDocument.DOCUMENT_UNASSOCIATED;
        documents.add(removed);
        documents.saveAll();

        final List<EvdaviaDocument> found = new ArrayList<>();
        SearchEvdaviaTask task = new SearchEvdaviaTask("relatorio", found::addAll);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        assertEquals("c1", found.get(0).code);
    }
}
