/*
 * Robolectric tests of a document screen's toolbar actions and "more" popup actions, built on the
 * DocumentScreens helpers. Each test captures a document for a fresh user, replays the intent a
 * list would send into DocumentContentActivity, and waits for the PDF reader to open before
 * clicking. Results are checked where each action lands: started intents, the RemoveFilesService
 * start, the user's Firestore record of the document, the latest dialog or toast, and
 * content-provider operations. Actions that ask first go through confirm, which presses the
 * positive button of the latest AlertDialog.
 */
package com.evdavia.app.view.activity;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.activity.DocumentScreens.awaitRunning;
import static com.evdavia.app.view.activity.DocumentScreens.capture;
import static com.evdavia.app.view.activity.DocumentScreens.click;
import static com.evdavia.app.view.activity.DocumentScreens.clickMore;
import static com.evdavia.app.view.activity.DocumentScreens.openIntent;
import static com.evdavia.app.view.activity.DocumentScreens.assertRemovesOnly;
import static com.evdavia.app.view.activity.DocumentScreens.storedField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdavia.app.R;
import com.evdavia.app.TestSupport;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.view.util.ViewHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.radaee.reader.PDFLayoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The actions of a document screen: toolbar and "more" popup (the same code in the three screens). */
@RunWith(RobolectricTestRunner.class)
public class DocumentActionsTest {

    /** A signed-up user with EVPDF01 open in the full reader. */
    private static DocumentContentActivity openHandbook(String user) throws Exception {
        // A separate user per test keeps each test's Firestore records apart.
        signUp(user);
        // capture returns only after the record exists in Firestore, and openIntent yields the
        // same intent a list tap sends.
        DocumentContentActivity activity = Robolectric.buildActivity(DocumentContentActivity.class, openIntent(capture("EVPDF01"))).setup().get();
        PDFLayoutView reader = activity.findViewById(R.id.pdfview);
        // awaitRunning advances the clock while waiting, so the delayed download can start and the
        // reader can open.
        awaitRunning("the reader to open", reader::PDFIsOpen);
        return activity;
    }

    /** Clicks the item of the "more" popup, then the dialog's confirmation. */
    private static void confirm(DocumentContentActivity activity, int item) throws Exception {
        clickMore(activity, item);
        // Presses the latest AlertDialog, which is the one the popup item just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shareSendsTheDocumentsLink() throws Exception {
        DocumentContentActivity activity = openHandbook("share");

        click(activity, R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The check uses contains, so the text may hold more than the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://short.example/EVPDF01"));
    }

    @Test
    public void pinKeepsTheDocumentOfflineAndUnpinLetsItsFileGo() throws Exception {
        DocumentContentActivity activity = openHandbook("pin");

        click(activity, R.id.action_pin);
        // Each state change is awaited before the next click, so the unpin follows a stored pin.
        await("the pin in Firestore", () -> storedField("EVPDF01", "offline", true));
        click(activity, R.id.action_unpin);
        await("the unpin in Firestore", () -> storedField("EVPDF01", "offline", false));

        // Unpinning starts RemoveFilesService for this one file.
        assertRemovesOnly("EVPDF01.pdf");
    }

    @Test
    public void removeAsksThenDeletesTheDocumentAndItsFileAndSyncingDoesNotBringItBack() throws Exception {
        DocumentContentActivity activity = openHandbook("remove");
        // A second document whose title is changed locally lets the sync be checked by seeing the
        // server's title return.
        TestSupport.serverAdds("EVPDF02");
        FirebaseFacade.getEvdaviaDocumentRef("EVPDF02").update("title", "Old title");

        confirm(activity, R.id.action_remove);

        // With a null field and value, storedField reports whether the record is gone.
        await("the document to leave Firestore", () -> storedField("EVPDF01", null, null));
        assertTrue(activity.isFinishing());
        assertRemovesOnly("EVPDF01.pdf");

        // Settings' "Sync my content" has the server write the account's documents again: the other one's title is back
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        ListView options = settings.findViewById(R.id.options);
        // Clicks position 2 of the settings list, the sync entry named in the comment above.
        options.performItemClick(options.getChildAt(2), 2, 2);
        await("the sync", () -> storedField("EVPDF02", "title", "Chapter meeting agenda"));
        // The removed document stays gone after the sync.
        assertTrue(storedField("EVPDF01", null, null));
    }

    @Test
    public void aReportReachesTheServersAbuseReports() throws Exception {
        DocumentContentActivity activity = openHandbook("report");

        confirm(activity, R.id.action_report);

        String submitted = activity.getString(R.string.document_abuse_submitted);
        // The toast text appears only after the server answers, hence the wait.
        await("the server's answer", () -> submitted.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theQrCodeHoldsTheDocumentsLink() throws Exception {
        DocumentContentActivity activity = openHandbook("qrcode");

        clickMore(activity, R.id.action_qrcode);

        // The one-element array lets the lambda hand back the image it finds.
        final ImageView[] image = new ImageView[1];
        await("the QR code", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            image[0] = dialog == null ? null : (ImageView) DocumentScreens.find(dialog.getWindow().getDecorView(),
                            view -> view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable);
            return image[0] != null;
        });
        Bitmap bitmap = ((BitmapDrawable) image[0].getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied out and fed to ZXing, so the test decodes the QR
        // code instead of trusting the source text.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("https://short.example/EVPDF01", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void beforeTheDocumentsRecordHasLoadedThePopupsItemsWaitForIt() throws Exception {
        signUp("unloaded");
        // The user does not hold EVPDF01, so the screens' Firestore read finds no record.
        for (Class<? extends Activity> screen : Arrays.asList(DocumentContentActivity.class, LightDocumentContentActivity.class)) {
            // The user does not hold this document, so both screens open with no stored record.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(ViewHelper.EXTRA_DOCUMENT_CODE, "EVPDF01");
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

            clickMore(activity, R.id.action_note);
            clickMore(activity, R.id.action_qrcode);

            // Neither item started anything or showed a dialog while the record was missing.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void aNoteIsSavedOnTheServerAndTheDocumentShowsIt() throws Exception {
        DocumentContentActivity activity = openHandbook("note");

        clickMore(activity, R.id.action_note);
        Intent noteIntent = shadowOf(activity).getNextStartedActivity();
        // The note editor is built from the intent the popup started.
        AddNoteActivity editor = Robolectric.buildActivity(AddNoteActivity.class, noteIntent).setup().get();
        ((EditText) editor.findViewById(R.id.note_text)).setText("Bring business cards");
        editor.findViewById(R.id.note_save).performClick();
        await("the note to be saved", editor::isFinishing);
        await("the note in Firestore", () -> storedField("EVPDF01", "notes", "Bring business cards"));

        // Reopening with the same intent shows that the saved note comes back from storage into
        // the note editor's extras.
        DocumentContentActivity reopened = Robolectric.buildActivity(DocumentContentActivity.class, activity.getIntent()).setup().get();
        awaitRunning("the reader to open", ((PDFLayoutView) reopened.findViewById(R.id.pdfview))::PDFIsOpen);
        clickMore(reopened, R.id.action_note);
        assertEquals("Bring business cards", shadowOf(reopened).getNextStartedActivity().getStringExtra("EVDAVIA_DOCUMENT_NOTES"));
    }

    @Test
    public void exportAddsTheAuthorsContactToThePhone() throws Exception {
        // The author's email is later expected both as the card's title and in the exported
        // contact.
        String author = signUp("author");
        String card = DocumentScreens.fetchProfile().getDocumentContactCode();

        // Switching users makes a reader open the author's contact card.
        signUp("reader");
        Intent intent = openIntent(capture(card));
        // WRITE_CONTACTS is granted before export, so the screen can write the contact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> screen = (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        awaitRunning("the card's title", () -> author.equals(activity.getTitle().toString()));

        clickMore(activity, R.id.action_export);

        // The shadow resolver records the batch operations sent to the contacts provider.
        awaitRunning("the contact", () -> !shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        boolean hasEmail = false;
        for (ContentProviderOperation operation : shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)) {
            // The author's email must appear in the text form of at least one recorded operation.
            hasEmail |= String.valueOf(operation).contains(author);
        }
        assertTrue(hasEmail);
    }
}
