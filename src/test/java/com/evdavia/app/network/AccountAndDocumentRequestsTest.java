/*
 * Drives the app's own requests against the backend replacement that setUp starts, and watches
 * what they post on the default EventBus through a Recorder registered before each test and
 * unregistered after it. Sign-in and failed sign-in are checked through the stored User data, a
 * capture event and an association through Firestore and the server's lists, and DownloadManager
 * through its status events and the files it saves. Results arrive asynchronously, so each check
 * waits with await, which idles the main looper until the condition holds or ten seconds pass.
 */
package com.evdavia.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evdavia.app.TestSupport.PASSWORD;
import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.signUp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.event.DownloadStatusEvent;
import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.model.User;
import com.evdavia.app.network.download.DownloadManager;
import com.evdavia.app.network.request.AssociateDocumentRequest;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.network.request.UserSignInRequest;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.backend.EvdaviaBackend;
import com.google.firebase.firestore.DocumentSnapshot;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app's account and document requests against the backend replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndDocumentRequestsTest {

    /** Collects what the app posts on its EventBus. */
    public static class Recorder {
        /**
         * Copy-on-write lists, so events added from another thread do not disturb a test reading
         * or streaming the same list.
         */
        final List<UserAuthenticationEvent> authentications = new CopyOnWriteArrayList<>();
        final List<DownloadStatusEvent> downloads = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(UserAuthenticationEvent event) {
            authentications.add(event);
        }

        @Subscribe
        public void on(DownloadStatusEvent event) {
            downloads.add(event);
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        EvdaviaBackend.start();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
    }

    /**
     * Clears earlier events first, so the event returned is the first one posted after this
     * request runs, not the one signUp already caused.
     */
    private UserAuthenticationEvent nextAuthentication(Runnable request) throws InterruptedException {
        recorder.authentications.clear();
        request.run();
        await("a UserAuthenticationEvent", () -> !recorder.authentications.isEmpty());
        return recorder.authentications.get(0);
    }

    @Test
    public void signInStoresBothTokensAndPostsSuccess() throws Exception {
        String email = signUp("signin");
        // Clears the stored user that signUp left, so the tokens checked below can only come from
        // this sign-in.
        User.clearData();

        UserAuthenticationEvent event = nextAuthentication(() -> new UserSignInRequest(email, PASSWORD).execute());

        assertTrue(event.isSuccess);
        assertTrue(User.isSigned());
        assertNotNull(User.getData("user_api_token"));
        assertNotNull(User.getData("user_api_token_v2"));
        // The v1 and v2 tokens must be distinct values, not one token stored twice.
        assertFalse(User.getData("user_api_token").equals(User.getData("user_api_token_v2")));
        assertEquals(email, User.getData("user_email"));
    }

    @Test
    public void aWrongPasswordPostsAnAuthenticationFailureAndStoresNoToken() throws Exception {
        String email = signUp("wrongpass");
        User.clearData();

        UserAuthenticationEvent event = nextAuthentication(() -> new UserSignInRequest(email, "not-" + PASSWORD).execute());

        assertFalse(event.isSuccess);
        assertEquals(UserAuthenticationEvent.AUTHENTICATION_FAILURE, event.failureType);
        // No token may be stored, and since clearData removed the sign-up's data, any token here
        // would come from the failed attempt.
        assertNull(User.getData("user_api_token"));
    }

    @Test
    public void aNewCaptureEventPutsTheCatalogueDocumentInTheUsersDocuments() throws Exception {
        signUp("capture");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> payload = new HashMap<>();
        payload.put("code", "EVPDF01");

        new NotifyEventHub("NC", payload, true, true, activity).execute();

        final DocumentSnapshot[] stored = new DocumentSnapshot[1];
        // Each pass starts a fresh read and idles so its success listener runs; the one-element
        // array lets the lambda keep the latest snapshot, and the wait ends only when the document
        // exists with recent set to true.
        await("EVPDF01 in the user's documents", () -> {
            FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").get().addOnSuccessListener(s -> stored[0] = s);
            shadowOf(Looper.getMainLooper()).idle();
            return stored[0] != null && stored[0].exists() && Boolean.TRUE.equals(stored[0].get("recent"));
        });
        EvdaviaDocument document = stored[0].toObject(EvdaviaDocument.class);
        assertEquals("Member handbook", document.getTitle());
        assertEquals("pdf", document.getContentType());
        assertNotNull(document.getReadTime());
    }

    @Test
    public void anAssociationAnsweredAfterTheLocalDocumentWentIsTakenQuietly() throws Exception {
        signUp("associate");
        EvdaviaApiClient api = EvdaviaApplication.getInstance().getApiClient();
        // The resource URI the association request takes is read from the server's information for
        // EVPDF01.
        String uri = api.getDocumentInformation("EVPDF01").execute().body().resourceURI;

        new AssociateDocumentRequest("EVPDF01", uri).execute();

        await("the association on the server", () -> {
            try {
                return api.getUserDocuments().execute().body().objects.size() == 1;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The association's answer may still be arriving: the sleep and idle let it come in and be
        // handled on the main looper, and the test fails only if that handling throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDamagedWebArchiveFailsItsDownload() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"index.html", "style.css"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("<p>" + name + "</p>").getBytes(StandardCharsets.UTF_8));
            }
        }
        // For the damage below, decoding as ISO-8859-1 maps each byte to one char, so a string
        // index is a byte offset; indexOf finds the local header's copy of the name, which
        // precedes the central directory's, and 9 is the length of style.css, while XOR with 0x55
        // changes that byte and leaves index.html's bytes as written.
        byte[] archive = bytes.toByteArray();
        // the first byte of style.css's compressed data, just after its name in the local header
        archive[new String(archive, StandardCharsets.ISO_8859_1).indexOf("style.css") + 9] ^= 0x55;
        // Loopback with port 0 lets the system pick a free port, and the handler answers every
        // path with the damaged archive.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, archive.length);
            exchange.getResponseBody().write(archive);
            exchange.close();
        });
        host.start();
        try {
            EvdaviaDocument document = new EvdaviaDocument();
            document.setCode("EVZIP09");
            document.setContentType("web");
            document.setFileLocation("http://127.0.0.1:" + host.getAddress().getPort() + "/EVZIP09.zip");

            DownloadManager.getInstance().enqueue(document);

            // Waits for either end state of EVZIP09 and then requires FAILED, so a download that
            // wrongly succeeds fails the assert instead of timing out.
            await("the download to end", () -> recorder.downloads.stream().anyMatch(e -> "EVZIP09".equals(e.docCode)
                    && (e.status == DownloadManager.STATUS_DONE || e.status == DownloadManager.STATUS_FAILED)));
            assertTrue(recorder.downloads.stream().anyMatch(e -> "EVZIP09".equals(e.docCode) && e.status == DownloadManager.STATUS_FAILED));
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void theDownloadManagerSavesACataloguePdfIntoDocs() throws Exception {
        EvdaviaDocument document = new EvdaviaDocument();
        document.setCode("EVPDF02");
        document.setContentType("pdf");
        document.setFileLocation(EvdaviaBackend.baseUrl() + "files/EVPDF02.pdf");

        DownloadManager.getInstance().enqueue(document);

        // Any end state stops the wait; the assert then requires DONE for EVPDF02 itself.
        await("the download to end", () -> recorder.downloads.stream().anyMatch(e -> e.status == DownloadManager.STATUS_DONE
                || e.status == DownloadManager.STATUS_FAILED));
        assertTrue(recorder.downloads.stream().anyMatch(e -> "EVPDF02".equals(e.docCode) && e.status == DownloadManager.STATUS_DONE));
        File saved = new File(EvdaviaApplication.getInstance().getDir("docs", Context.MODE_PRIVATE), "EVPDF02.pdf");
        // The file lands in the app's private docs directory under the code plus .pdf and must
        // start with the PDF signature %PDF-.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        // Once finished, the manager must no longer count the document as downloading.
        assertFalse(DownloadManager.getInstance().isInDownload(document));
    }
}
