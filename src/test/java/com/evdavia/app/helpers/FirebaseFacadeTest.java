/*
 * Writes the signed-in user's documents through FirebaseFacade and reads them back from Firestore.
 * The tests check the recent-documents query, the order of changes its snapshot listener reports,
 * the snake_case field names the model maps to and from, and what removing a document from the
 * account does to its record and file. Each test first stores its own e-mail address as the
 * signed-in user, and result idles the main looper before reading a task's outcome.
 */
package com.evdavia.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evdavia.app.model.User;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.newmodel.Link;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The user's documents in Firestore as the app writes, queries and listens to them through FirebaseFacade. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseFacadeTest {

    /**
     * Stores only the user_email entry of the User data; the facade calls that follow act for this
     * address.
     */
    private static void signIn(String email) {
        User.saveData(Collections.singletonMap("user_email", email));
    }

    /**
     * Recent is set so the document appears in the recent-documents query; priority 7 is read back
     * later as priority_order.
     */
    private static EvdaviaDocument document(String code) {
        EvdaviaDocument document = new EvdaviaDocument();
        document.setCode(code);
        document.setTitle("Member handbook");
        document.setStatus("pub");
        document.setContentType("pdf");
        document.setPriority(7);
        document.setRecent(true);
        return document;
    }

    /**
     * Idles the main looper so the task's completion is delivered, then fails the test unless the
     * task succeeded.
     */
    private static <T> T result(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isSuccessful());
        return task.getResult();
    }

    @Test
    public void aSavedDocumentIsFoundByTheRecentQueryAndItsListenerSeesAddedModifiedRemoved() {
        signIn("facade-listen@example.com");
        final List<String> changes = new ArrayList<>();
        ListenerRegistration registration = FirebaseFacade.getFirestoreRecentEvdaviaDocumentsQuery()
                .addSnapshotListener((snapshot, error) -> {
                    for (DocumentChange change : snapshot.getDocumentChanges()) {
                        changes.add(change.getType() + " " + change.getDocument().getId());
                    }
                });
        // Delivers the listener's first snapshot before anything is saved, so it adds no change;
        // each later idle hands over one write's change.
        shadowOf(Looper.getMainLooper()).idle();

        FirebaseFacade.saveDocument(document("EVPDF01"));
        QuerySnapshot recent = result(FirebaseFacade.getFirestoreRecentEvdaviaDocumentsQuery().get());
        assertEquals(1, recent.size());
        assertEquals("EVPDF01", recent.getDocuments().get(0).toObject(EvdaviaDocument.class).getCode());
        shadowOf(Looper.getMainLooper()).idle();

        FirebaseFacade.updateNotes("EVPDF01", "bring cards");
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseFacade.deleteDocument("EVPDF01");
        shadowOf(Looper.getMainLooper()).idle();
        // Removed before the asserts, so no later read or write can add to changes.
        registration.remove();

        // Save, notes update and delete each show up exactly once and in that order for the same
        // id.
        assertEquals(Arrays.asList("ADDED EVPDF01", "MODIFIED EVPDF01", "REMOVED EVPDF01"), changes);
        assertTrue(result(FirebaseFacade.getFirestoreRecentEvdaviaDocumentsQuery().get()).isEmpty());
    }

    @Test
    public void aDocumentReadBackKeepsTheFieldsNamedByPropertyName() {
        signIn("facade-fields@example.com");
        EvdaviaDocument written = document("EVPDF02");
        Date readTime = new Date(1700000000000L);
        written.setReadTime(readTime);
        written.setFileLocation("http://127.0.0.1:47311/files/EVPDF02.pdf");
        written.setPinned(true);
        written.setCategoryID(2);
        written.setRelationshipId(5001);
        written.setIsNewDocument(1);
        Link link = new Link();
        link.type = "web";
        link.url = "http://127.0.0.1:47311/files/EVWEB01.html";
        link.resourceURI = "/api/v1/link/1/";
        written.setLinks(new ArrayList<>(Arrays.asList(link)));
        FirebaseFacade.updateDocument(written);

        DocumentSnapshot snapshot = result(FirebaseFacade.getEvdaviaDocumentRef("EVPDF02").get());
        // Stored under the names the backend and the queries use, not under the Java names.
        assertEquals("pdf", snapshot.get("content_type"));
        // Firestore returns whole numbers as Long, hence 7L here and 5001L below for int fields.
        assertEquals(7L, snapshot.get("priority_order"));
        assertEquals(readTime, snapshot.get("read_time"));
        // setPinned(true) comes back under offline, and the relationship id under ownership_id.
        assertEquals(true, snapshot.get("offline"));
        assertEquals("http://127.0.0.1:47311/files/EVPDF02.pdf", snapshot.get("file_location"));
        assertEquals(5001L, snapshot.get("ownership_id"));
        @SuppressWarnings("unchecked")
        Map<String, Object> storedLink = ((List<Map<String, Object>>) snapshot.get("links")).get(0);
        assertEquals("/api/v1/link/1/", storedLink.get("resource_uri"));
        // The Java property names must be absent, so each value is stored once, under its stored
        // name only.
        assertNull(snapshot.get("contentType"));
        assertNull(snapshot.get("priority"));
        assertFalse(snapshot.getData().containsKey("readTime"));

        EvdaviaDocument read = snapshot.toObject(EvdaviaDocument.class);
        assertEquals("pdf", read.getContentType());
        assertEquals(7, read.getPriority());
        assertEquals(readTime, read.getReadTime());
        assertTrue(read.getPinned());
        assertTrue(read.isRecent());
        assertEquals(2, read.getCategoryID());
        assertEquals(5001, read.getRelationshipId());
        assertTrue(read.isNewDocument());
        // Here the file name is the last part of the file location, .../files/EVPDF02.pdf giving
        // EVPDF02.pdf, and the web link is the link of type web.
        assertEquals("EVPDF02.pdf", read.getDocumentFileName());
        assertEquals("http://127.0.0.1:47311/files/EVWEB01.html", read.getWebLink().getUrl());
        assertEquals("/api/v1/link/1/", read.getLinks().get(0).resourceURI);
    }

    @Test
    public void removingADocumentWithAFileButNoContentTypeYetDeletesItsRecordAndItsFile() {
        signIn("facade-remove@example.com");
        EvdaviaDocument written = document("EVPDF03");
        // Only a file location and no content type: removal must still find the file to delete.
        written.setContentType(null);
        written.setFileLocation("http://127.0.0.1:47311/files/EVPDF03.pdf");
        FirebaseFacade.saveDocument(written);
        EvdaviaDocument read = result(FirebaseFacade.getEvdaviaDocumentRef("EVPDF03").get()).toObject(EvdaviaDocument.class);

        read.removeFromUserAccount();

        assertFalse(result(FirebaseFacade.getEvdaviaDocumentRef("EVPDF03").get()).exists());
        // The file is removed by a started service, whose intent carries the name taken from the
        // location, EVPDF03.pdf, in EVDAVIA_DOCUMENT_FILE.
        Intent removal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("EVPDF03.pdf", removal.getStringExtra("EVDAVIA_DOCUMENT_FILE"));
    }
}
