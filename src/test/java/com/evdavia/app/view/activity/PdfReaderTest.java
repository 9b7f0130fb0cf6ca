/*
 * Robolectric tests that drive the two PDF reader screens from launch intent to rendered document.
 * Every test signs up a user, and most turn a captured document code into the launch intent. The
 * open helper builds DocumentContentActivity through an ActivityController and waits until the
 * Radaee reader reports an open document. storeThreePages writes a PDFBox file into the app's
 * private "docs" directory, so a test can start with the file already on the device. searchResults
 * wraps the reader's layout listener in a proxy, so each finished search step is recorded while
 * the screen still receives it.
 */
package com.evdavia.app.view.activity;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.activity.DocumentScreens.capture;
import static com.evdavia.app.view.activity.DocumentScreens.click;
import static com.evdavia.app.view.activity.DocumentScreens.openIntent;
import static com.evdavia.app.view.activity.DocumentScreens.awaitRunning;
import static com.evdavia.app.view.activity.DocumentScreens.stored;
import static com.evdavia.app.view.activity.DocumentScreens.storedField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evdavia.app.R;
import com.evdavia.app.event.DownloadStatusEvent;
import com.evdavia.app.event.UpdateDocumentContentEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.network.download.DownloadManager;
import com.evdavia.app.view.util.ViewHelper;
import com.evdavia.backend.EvdaviaBackend;
import com.github.barteksc.pdfviewer.PDFView;
import com.radaee.reader.PDFLayoutView;
import com.radaee.view.ILayoutView;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/** The PDF readers: the full one (DocumentContentActivity) and the light one. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    /** Stores a three-page PDF as the document's file, as an earlier download would have; page i shows lines[i]. */
    private static void storeThreePages(String fileName, String... lines) throws Exception {
        // Context.getDir gives the app's private "docs" directory. The tests look for each
        // document there as its code plus ".pdf", for example EVPDF02.pdf.
        File docs = RuntimeEnvironment.getApplication().getDir("docs", Context.MODE_PRIVATE);
        try (PDDocument pdf = new PDDocument()) {
            // There are always three pages, however many lines are passed. Pages past lines.length
            // get no text, so storeThreePages("X.pdf") gives three blank pages, which is what the
            // page-count assertions count.
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // PDF user space starts at the bottom-left corner and is measured in points,
                    // so the text starts one inch (72 pt) from the left edge and near the top of
                    // the default page.
                    text.newLineAtOffset(72, 700);
                    text.showText(i < lines.length ? lines[i] : "");
                    text.endText();
                }
            }
            pdf.save(new File(docs, fileName), CompressParameters.NO_COMPRESSION);
        }
    }

    /** The search results the reader reports, collected on their way to the app's listener. */
    private static List<Boolean> searchResults(PDFLayoutView reader) {
        // Both callers run this after the reader has opened, so the private "listener" field
        // already holds the listener the screen registered.
        ILayoutView.PDFLayoutListener app = ReflectionHelpers.getField(reader, "listener");
        List<Boolean> found = new ArrayList<>();
        // The field is replaced by a dynamic proxy that implements the same listener interface.
        // The list grows by exactly one entry per finished search step, and the tests poll its
        // size to know when a step is done.
        ReflectionHelpers.setField(reader, "listener", Proxy.newProxyInstance(PdfReaderTest.class.getClassLoader(),
                new Class<?>[]{ILayoutView.PDFLayoutListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("OnPDFSearchFinished")) found.add((Boolean) args[0]);
                    // Every call, including the search result, is forwarded to the screen's own
                    // listener. Without this the activity would not hear of search results, and
                    // its own state, such as the searchFinished flag checked later, would never
                    // change.
                    return method.invoke(app, args);
                }));
        return found;
    }

    /**
     * Returns the controller, not the activity, so a test can drive pause, stop and destroy or
     * reopen the same intent.
     */
    private static ActivityController<DocumentContentActivity> open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and becoming visible before the
        // reader is looked up.
        ActivityController<DocumentContentActivity> controller = Robolectric.buildActivity(DocumentContentActivity.class, intent).setup();
        PDFLayoutView reader = controller.get().findViewById(R.id.pdfview);
        awaitRunning("the reader to open", reader::PDFIsOpen);
        return controller;
    }

    @Test
    public void aPdfNotYetStoredIsDownloadedWithProgressThenOpened() throws Exception {
        signUp("pdf");
        // Nothing is stored for EVPDF01 yet, so the screen has to fetch the file.
        Intent intent = openIntent(capture("EVPDF01"));
        assertEquals(DocumentContentActivity.class.getName(), intent.getComponent().getClassName());

        DocumentContentActivity activity = open(intent).get();

        assertEquals("Member handbook", activity.getTitle().toString());
        // The bar ending at 100 shows that the download ran to completion on this screen.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(new File(activity.getDir("docs", 0), "EVPDF01.pdf").isFile());
    }

    @Test
    public void aStoredPdfOpensWithoutADownload() throws Exception {
        signUp("stored");
        Intent intent = openIntent(capture("EVPDF02"));
        // The file is written before the activity is built, so the screen finds it when it starts.
        storeThreePages("EVPDF02.pdf");

        ActivityController<DocumentContentActivity> controller = Robolectric.buildActivity(DocumentContentActivity.class, intent).setup();
        PDFLayoutView reader = controller.get().findViewById(R.id.pdfview);
        await("the reader to open", reader::PDFIsOpen);

        assertEquals("Chapter meeting agenda", controller.get().getTitle().toString());
        // Three pages means the locally written file was opened. The server's copy has one page,
        // as the content-update test shows, so a download would have given 1.
        assertEquals(3, reader.PDFGetDoc().GetPageCount());
    }

    @Test
    public void aPinnedDocumentKeepsItsFileAndLastPage() throws Exception {
        signUp("pinned");
        Intent intent = openIntent(capture("EVPDF02"));
        storeThreePages("EVPDF02.pdf");
        ActivityController<DocumentContentActivity> controller = open(intent);

        // Pinning is what keeps the file and marks the record offline.
        click(controller.get(), R.id.action_pin);
        ((PDFLayoutView) controller.get().findViewById(R.id.pdfview)).PDFGotoPage(2);
        // Tearing the screen down is what makes it save the page it was on; the wait below polls
        // until storage holds it.
        controller.pause().stop().destroy();
        // The stored value is compared as the long 2L, so the field holds a long, not an int.
        await("the page to be saved", () -> storedField("EVPDF02", "last_viewed_page", 2L));
        assertEquals(true, stored("EVPDF02").get("offline"));

        // The same intent is reopened, and it must come back on page 2 with the file still in
        // "docs".
        PDFLayoutView reader = open(intent).get().findViewById(R.id.pdfview);
        assertEquals(2, reader.PDFGetCurrPage());
        assertTrue(new File(RuntimeEnvironment.getApplication().getDir("docs", 0), "EVPDF02.pdf").isFile());
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateNoticeWhichReopensItUpdated() throws Exception {
        signUp("update");
        Intent intent = openIntent(capture("EVPDF01"));
        // The first open and close store the document at its current location before the server
        // copy changes.
        open(intent).pause().stop().destroy();
        // The same file with a different query string stands for a newer server version.
        String newer = EvdaviaBackend.baseUrl() + "files/EVPDF01.pdf?v=2";
        FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").update("file_location", newer);

        DocumentContentActivity activity = open(intent).get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is looked up by notification id 2; null would mean nothing was posted under
        // that id.
        Notification notice = shadowOf(notifications).getNotification(2);
        assertNotNull(notice);
        assertEquals(activity.getString(R.string.notification_update_available), shadowOf(notice).getContentTitle().toString());

        // The pending intent's saved intent is what tapping the notice would start. Opening it
        // must show the document again.
        Intent update = shadowOf(notice.contentIntent).getSavedIntent();
        assertTrue(update.getBooleanExtra("EVDAVIA_DOCUMENT_UPDATE", false));
        assertEquals("Member handbook", open(update).get().getTitle().toString());
    }

    @Test
    public void aContentUpdateDownloadsTheDocumentAgainAndShowsTheNewFile() throws Exception {
        signUp("content");
        Intent intent = openIntent(capture("EVPDF02"));
        storeThreePages("EVPDF02.pdf");
        DocumentContentActivity activity = open(intent).get();
        PDFLayoutView reader = activity.findViewById(R.id.pdfview);
        assertEquals(3, reader.PDFGetDoc().GetPageCount());

        // Posting this event on the default bus is what asks the open screen to fetch the file
        // again.
        EventBus.getDefault().post(new UpdateDocumentContentEvent());

        // The count drops from 3 (local file) to 1 (server file) only once the download has
        // replaced the stored file and the reader has reopened it.
        awaitRunning("the server's one-page file on screen", () -> reader.PDFIsOpen() && reader.PDFGetDoc().GetPageCount() == 1);
    }

    @Test
    public void aSecondReaderOfTheDocumentLeavesTheFirstOneItsDocumentAndKeepsItsOwn() throws Exception {
        signUp("second");
        Intent intent = openIntent(capture("EVPDF01"));
        ActivityController<DocumentContentActivity> first = open(intent);
        // Both readers are opened from the same intent and so show the same document at the same
        // time.
        PDFLayoutView second = open(intent).get().findViewById(R.id.pdfview);

        assertTrue(((PDFLayoutView) first.get().findViewById(R.id.pdfview)).PDFGetDoc().IsOpened());
        // Destroying the first screen must not close the document that the second one holds.
        first.pause().stop().destroy();
        assertTrue(second.PDFGetDoc().IsOpened());
    }

    @Test
    public void downloadAndUpdateEventsBeforeTheRecordHasLoadedAreHandledWithoutIt() throws Exception {
        signUp("early");
        // The user does not hold EVPDF01, so the readers' Firestore read finds no record.
        for (Class<? extends Activity> screen : Arrays.asList(DocumentContentActivity.class, LightDocumentContentActivity.class)) {
            // The intent is built by hand instead of through capture, so the user never gets the
            // document and there is no record when the events arrive.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(ViewHelper.EXTRA_DOCUMENT_CODE, "EVPDF01");
            ActivityController<? extends Activity> reader = Robolectric.buildActivity(screen, intent).setup();

            // A failed download status carries the message resource to show. The assertion needs a
            // dialog to be showing at once, even without a record.
            EventBus.getDefault().post(new DownloadStatusEvent("EVPDF01", DownloadManager.STATUS_FAILED, R.string.download_error_connection));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            EventBus.getDefault().post(new UpdateDocumentContentEvent());
            // idleFor advances the paused main looper's clock by one second and runs everything
            // due within it. Any work posted by the update event therefore runs, and would throw,
            // before the screen is torn down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void nextAndPreviousFindTheTypedTextInThePdfAndShowItsPage() throws Exception {
        signUp("search");
        // Nothing is stored first, so the search runs over the server's file.
        DocumentContentActivity activity = open(openIntent(capture("EVPDF02"))).get();
        PDFLayoutView reader = activity.findViewById(R.id.pdfview);
        List<Boolean> found = searchResults(reader);

        assertTrue(activity.searchItem.isVisible());
        // Child 0 of the SearchView is its bar. Next and previous are found by position from its
        // end, so this relies on their layout order.
        ViewGroup bar = (ViewGroup) activity.searchView.getChildAt(0);
        int count = bar.getChildCount();
        activity.searchView.setQuery("Referrals", false);
        bar.getChildAt(count - 1).performClick(); // next
        // This is read right after the click, before the result arrives, so the step is still
        // running.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "searchFinished"));
        await("the search step to finish", () -> found.size() == 1);
        assertTrue(found.get(0));
        // A hit on the first page leaves the reader on page 0.
        assertEquals(0, reader.PDFGetCurrPage());

        activity.searchView.setQuery("invoice", false);
        bar.getChildAt(count - 2).performClick(); // previous
        await("the search step to finish", () -> found.size() == 2);
        // "invoice" is not in the file, so the previous step reports false and the screen marks
        // the search as finished.
        assertFalse(found.get(1));
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "searchFinished"));
    }

    @Test
    public void nextMovesOnToTheNextPageThatHoldsTheKeyUntilNoneIsLeft() throws Exception {
        signUp("next");
        Intent intent = openIntent(capture("EVPDF02"));
        // Pages 0 and 2 hold the word and page 1 does not.
        storeThreePages("EVPDF02.pdf", "Agenda", "Minutes", "Agenda");
        DocumentContentActivity activity = open(intent).get();
        PDFLayoutView reader = activity.findViewById(R.id.pdfview);
        List<Boolean> found = searchResults(reader);
        ViewGroup bar = (ViewGroup) activity.searchView.getChildAt(0);
        // The query is lowercase while the pages say "Agenda", so the hits below also show that
        // matching ignores case.
        activity.searchView.setQuery("agenda", false);

        // Expected page after each next: 0 for the first hit, 2 after skipping page 1, and 2 again
        // when no hit is left and the reader stays put.
        int[] pages = {0, 2, 2};
        for (int step = 0; step < pages.length; step++) {
            bar.getChildAt(bar.getChildCount() - 1).performClick(); // next
            // The step number is copied into a final local because the lambda cannot capture the
            // changing loop variable.
            int done = step + 1;
            await("the search step to finish", () -> found.size() == done);
            // This gives true, true, false: steps 0 and 1 find a page and step 2 finds none.
            assertEquals(step < 2, found.get(step));
            assertEquals(pages[step], reader.PDFGetCurrPage());
        }
    }

    @Test
    public void theLightReaderDownloadsThenShowsAMapInItsViewer() throws Exception {
        signUp("light");
        Intent intent = openIntent(capture("EVMAP01"));
        // Capturing EVMAP01 routes to the light reader instead of the full one.
        assertEquals(LightDocumentContentActivity.class.getName(), intent.getComponent().getClassName());

        LightDocumentContentActivity activity = Robolectric.buildActivity(LightDocumentContentActivity.class, intent).setup().get();
        PDFView viewer = activity.findViewById(R.id.pdfview);
        // The barteksc PDFView sets its private pdfFile field once loading has finished, so the
        // wait checks that field.
        awaitRunning("the viewer to load the file", () -> ReflectionHelpers.getField(viewer, "pdfFile") != null);

        assertEquals("Venue map", activity.getTitle().toString());
        assertTrue(new File(activity.getDir("docs", 0), "EVMAP01.pdf").isFile());
    }
}
