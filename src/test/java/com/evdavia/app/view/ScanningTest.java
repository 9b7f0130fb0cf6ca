/*
 * Robolectric tests that drive the main screen's scan flow from start to end. Each test signs up a
 * user, builds MainActivity, taps the scan button and hands a QR result back through the shadow
 * activity, packed the way CaptureManager packs it. The helpers then read what the app did: the
 * next started activity and its document-code extra, the top dialog fragment's views, the drawer's
 * history list, or the contact card's attribute rows. The app posts and delays work on the main
 * looper, so the helpers move the looper's clock forward after each result, and awaitInTime does
 * so on every poll; without that, delayed steps never run and the waits time out.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.helpers.AccelerometerManager;
import com.evdavia.app.view.activity.DocumentContentActivity;
import com.evdavia.app.view.activity.EvdaviaCaptureActivity;
import com.evdavia.app.view.activity.LightDocumentContentActivity;
import com.evdavia.app.view.activity.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Scanning from the main screen: the scanner, each kind of scanned code, the history of scanned codes,
 * a code handed in an intent and the shake that starts a scan. The camera is a device: the scanner's
 * result is handed in as CaptureManager builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    /**
     * Application context, set again before each test; used for resources, system services and the
     * package manager.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Signs the user up before the screen is built, so the activity starts signed in. With
     * cameraAllowed false, the camera permission is never granted, so a scan makes the activity
     * ask for it instead of opening the scanner, as oneShakeStartsOneScan needs.
     */
    private MainActivity startMainScreen(String user, boolean cameraAllowed) throws Exception {
        signUp(user);
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() runs create, start and resume; idling the looper then runs what those steps
        // posted, so the returned screen has settled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the scan button, checks the scanner is started, and hands its result back. */
    private static void scan(MainActivity main, String text) {
        main.findViewById(R.id.fab_read_evdavia).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so later checks see only
        // newer starts.
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EvdaviaCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        returnScan(main, scanner, text);
    }

    /** The scanner's result, as its CaptureManager builds it; null: the user left the scanner. */
    private static void returnScan(MainActivity main, ShadowActivity.IntentForResult scanner, String text) {
        // A null text is returned as RESULT_CANCELED with no data, the same as backing out of the
        // scanner.
        if (text == null) {
            shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        } else {
            // The raw bytes and result points are empty; the result intent carries the text and
            // the QR_CODE format.
            Result result = new Result(text, new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE);
            shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK,
                    CaptureManager.resultIntent(new BarcodeResult(result, null), null));
        }
        // The guard against a second scanner is cleared 500 ms after the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Like TestSupport.await, with the main looper's clock going on too (for the app's delayed steps). */
    private static void awaitInTime(String what, BooleanSupplier condition) throws InterruptedException {
        // Each poll moves the looper clock 100 ms and then tests the condition, so the simulated
        // time grows with the number of polls that await makes.
        await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Peeks without removing, so repeated polls and a later getNextStartedActivity all see the
     * same intent. An implicit intent with no component, such as ACTION_VIEW, gives false, as does
     * a matching screen whose EVDAVIA_DOCUMENT_CODE extra differs from code.
     */
    private static boolean started(MainActivity main, Class<? extends Activity> screen, String code) {
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())
                && code.equals(next.getStringExtra("EVDAVIA_DOCUMENT_CODE"));
    }

    /** The dialog the last scan (or tap) opened: DialogQrCodeText or DialogQrCodeVCard. */
    private static View lastDialog(MainActivity main) {
        // Takes the last fragment the support manager holds; if that fragment is not a
        // DialogFragment the cast throws, and the test fails there.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        DialogFragment dialog = (DialogFragment) fragments.get(fragments.size() - 1);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Returns null when the id is not in the tree, so callers that compare a literal with equals
     * get false instead of an exception.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Chooses "QR code history" in the main drawer and returns the list it shows. */
    private static RecyclerView openHistory(MainActivity main) {
        // The drawer is a framework fragment whose root view is the ListView, so the framework
        // fragment manager is used, not the support one.
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        String label = main.getString(R.string.qr_codes);
        // Builds each row through the adapter with no view to reuse, because the ListView may not
        // have laid out its children. Every row whose label matches is clicked, with the row
        // passed as both position and id.
        for (int row = 0; row < drawer.getAdapter().getCount(); row++) {
            View item = drawer.getAdapter().getView(row, null, drawer);
            if (label.equals(text(item, R.id.item_label))) {
                drawer.performItemClick(item, row, row);
            }
        }
        // Idling lets the fragment the click committed attach before its list is looked up inside
        // the container.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.container).findViewById(R.id.items_list);
    }

    private static String rowTitle(RecyclerView list, int row) {
        // getChildAt indexes laid-out children, not adapter positions; it is null until the row is
        // bound, which keeps awaitInTime polling instead of failing.
        View item = list.getChildAt(row);
        return item == null ? null : text(item, R.id.item_title);
    }

    /** The contact card's fields as shown: "label value, label value". */
    private static String fields(View card) {
        ListView list = card.findViewById(R.id.vcard_attributes_listview);
        StringBuilder shown = new StringBuilder();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View item = list.getAdapter().getView(row, null, list);
            // The separator goes only before rows after the first. For example, two rows give
            // "Last name Doe, First name John".
            shown.append(row > 0 ? ", " : "").append(text(item, R.id.vcard_attribute_label))
                    .append(' ').append(text(item, R.id.vcard_attribute_value));
        }
        return shown.toString();
    }

    @Test
    public void scannerOpensWithItsTorchMenu() throws Exception {
        MainActivity main = startMainScreen("scanner", true);
        // The flash feature is set before the capture screen is built, so that screen's menu sees
        // a flashlight.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        main.findViewById(R.id.fab_read_evdavia).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();

        // Builds the scanner from the very intent the main screen sent, so it gets the same
        // extras.
        Activity capture = Robolectric.buildActivity(EvdaviaCaptureActivity.class, scanner.intent).setup().get();
        Menu menu = shadowOf(capture).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_turn_on_flashlight).isVisible());
        shadowOf(capture).clickMenuItem(R.id.action_turn_on_flashlight);
        assertTrue(menu.findItem(R.id.action_turn_off_flashlight).isVisible());
        assertFalse(menu.findItem(R.id.action_turn_on_flashlight).isVisible());
        // Cancelling hands a result back and lets the 500 ms guard clear, leaving the main screen
        // ready for another scan.
        returnScan(main, scanner, null);
    }

    @Test
    public void shortLinkIsCapturedThenOpensAtOnce() throws Exception {
        MainActivity main = startMainScreen("shortlink", true);
        // Not yet in the user's documents: the "NC" event, the server writes it, the app opens it.
        scan(main, "https://1mc.co/EVPDF01");
        awaitInTime("the captured document", () -> started(main, DocumentContentActivity.class, "EVPDF01"));
        // Removes the first document start, so the next check can only match a new start caused by
        // the second scan.
        shadowOf(main).getNextStartedActivity();
        // Now in the user's documents: opens at once, with no time passing.
        scan(main, "https://1mc.co/EVPDF01");
        // Uses plain await, with no looper time passing, which is how the test shows that the
        // second open needs no delayed step.
        await("the document", () -> started(main, DocumentContentActivity.class, "EVPDF01"));
    }

    @Test
    public void contactCardShortLinkShowsTheCard() throws Exception {
        // The card owner signs up first; the profile call runs as that user and yields the owner's
        // contact-card code. A second user then signs up and scans it.
        signUp("card-owner");
        String card = EvdaviaApplication.getInstance().getApiClientV2().getProfileData().execute().body().documentContactCode;
        MainActivity main = startMainScreen("card-reader", true);
        scan(main, "https://1mc.co/" + card);
        awaitInTime("the card's screen", () -> started(main, LightDocumentContentActivity.class, card));
        LightDocumentContentActivity screen = Robolectric.buildActivity(LightDocumentContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PDFView viewer = screen.findViewById(R.id.pdfview);
        // The viewer's private pdfFile field is read by reflection; once it is set, a document has
        // been loaded into the viewer.
        awaitInTime("the card in the viewer", () -> ReflectionHelpers.getField(viewer, "pdfFile") != null);
    }

    @Test
    public void shortLinkUnknownToTheServerShowsItsMessage() throws Exception {
        MainActivity main = startMainScreen("unknown", true);
        scan(main, "https://1mc.co/NOSUCH1");
        // The expected text is the app's own server_error string, looked up under the message id
        // of the latest dialog.
        String message = context.getString(R.string.server_error);
        awaitInTime("the server's message", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && message.equals(text(dialog.getWindow().getDecorView(), R.id.message));
        });
    }

    @Test
    public void otherUrlIsSavedTitledConfirmedThenOpened() throws Exception {
        MainActivity main = startMainScreen("url", true);
        // Not a short link, so the scan takes the path that confirms the URL before opening it.
        String url = "http://127.0.0.1:47311/files/EVWEB01.html";
        scan(main, url);
        // The confirmation dialog is read right after the scan with no wait, so it must appear
        // while the result is being handled.
        View confirmation = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(confirmation, R.id.alert_message).contains(url));
        confirmation.findViewById(R.id.alert_positive_button).performClick();
        awaitInTime("the browser", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            // Matches an implicit view intent whose data is exactly the scanned URL.
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && url.equals(next.getDataString());
        });
        RecyclerView history = openHistory(main);
        // Waits until the first history row shows the title "Chapter news", which arrives later.
        awaitInTime("the page title", () -> "Chapter news".equals(rowTitle(history, 0)));
    }

    @Test
    public void vCardIsShownWithItsLabelsAndSavedToContacts() throws Exception {
        MainActivity main = startMainScreen("vcard", true);
        // A vCard 3.0 with a structured name and a mobile number. The title joins first and last
        // name ("John Doe"), and each field gets its own labelled row.
        scan(main, "BEGIN:VCARD\nVERSION:3.0\nN:Doe;John;;;\nTEL;TYPE=CELL:+5511999998888\nEND:VCARD");
        View card = lastDialog(main);
        assertEquals("John Doe", text(card, R.id.txt_title));
        assertEquals("Last name Doe, First name John, Mobile phone +5511999998888", fields(card));
        // Saving starts the contacts insert action, carrying the name and phone as extras.
        card.findViewById(R.id.btn_save).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("John Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+5511999998888", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void aFoldedVCardLineIsJoinedAndABlankLineSkipped() throws Exception {
        MainActivity main = startMainScreen("folded", true);
        // The NOTE value goes on after a newline on a line that starts with two spaces; unfolding
        // drops the line break and one space, so "Meets on" plus " Tuesdays" gives "Meets on
        // Tuesdays". The blank line adds no row.
        scan(main, "BEGIN:VCARD\nVERSION:3.0\nN:Doe;John;;;\nNOTE:Meets on\n  Tuesdays\n\nEND:VCARD");
        assertEquals("Last name Doe, First name John, Note Meets on Tuesdays", fields(lastDialog(main)));
    }

    @Test
    public void meCardAndBizCardAreShownWithTheirLabels() throws Exception {
        MainActivity main = startMainScreen("mecard", true);
        // The MECARD's N value is kept whole ("Roe,Jane"), and the closing ";;" adds no field.
        scan(main, "MECARD:N:Roe,Jane;TEL:123456;;");
        assertEquals("Name Roe,Jane, Phone 123456", fields(lastDialog(main)));
        // In the BIZCARD, N, X and T are shown as Name, Last name and Job title.
        scan(main, "BIZCARD:N:Sean;X:Owen;T:Engineer;;");
        assertEquals("Name Sean, Last name Owen, Job title Engineer", fields(lastDialog(main)));
    }

    @Test
    public void plainTextIsShownAndCopied() throws Exception {
        MainActivity main = startMainScreen("text", true);
        scan(main, "Meeting room 4B");
        View shown = lastDialog(main);
        assertEquals("Meeting room 4B", text(shown, R.id.txt_content));
        // The copy button puts the shown text on the system clipboard as the first item of the
        // primary clip.
        shown.findViewById(R.id.btn_copiar).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meeting room 4B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void historyListsScannedCodesNewestFirstAndReopensOne() throws Exception {
        MainActivity main = startMainScreen("history", true);
        scan(main, "first code");
        scan(main, "second code");
        RecyclerView history = openHistory(main);
        // Opening history also sets the activity title to the same qr_codes string the drawer
        // shows.
        assertEquals(context.getString(R.string.qr_codes), main.getTitle().toString());
        awaitInTime("the history", () -> "second code".equals(rowTitle(history, 0)) && "first code".equals(rowTitle(history, 1)));
        // Row 1 is the older scan, "first code"; tapping it opens its text dialog again.
        history.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first code", text(lastDialog(main), R.id.txt_content));
    }

    @Test
    public void codeInAnIntentOpensItsDocument() throws Exception {
        signUp("intent");
        // The "evdavia" extra carries a document code into the main screen at launch.
        Intent launch = new Intent(context, MainActivity.class).putExtra("evdavia", "EVPDF02");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        awaitInTime("the launch intent's document", () -> started(main, DocumentContentActivity.class, "EVPDF02"));
        // newIntent hands a second code to the screen that is already running, instead of building
        // a new one.
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("evdavia", "EVPDF01"));
        awaitInTime("the new intent's document", () -> started(main, DocumentContentActivity.class, "EVPDF01"));
    }

    @Test
    public void oneShakeStartsOneScan() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registers a shadow accelerometer, so the sensor manager reports one to
        // AccelerometerManager.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // AccelerometerManager keeps its first answer; a screen started earlier in this process had none.
        ReflectionHelpers.setStaticField(AccelerometerManager.class, "supported", null);
        MainActivity main = startMainScreen("shake", false);
        // The user answers the location question asked at start.
        answerPermissionRequest(main, PackageManager.PERMISSION_DENIED);

        // At rest, then, 4 s later, one shake: the phone swings back and forth for half a second.
        long start = System.nanoTime();
        // At rest the magnitude is 9.8; a swing reading of (30, 15, 9.8) has magnitude sqrt(900 +
        // 225 + 96.04), about 34.9, so the alternating rows look like strong back-and-forth
        // motion.
        float[][] readings = {{0, 0, 9.8f}, {0, 0, 9.8f}, {30, 15, 9.8f}, {0, 0, 9.8f}, {30, 15, 9.8f}, {0, 0, 9.8f}};
        for (int i = 0; i < readings.length; i++) {
            // Reading 0 is at start; reading i is at start plus 4 s plus i × 100 ms, so the swings
            // land at 4.2 s and 4.4 s and the last rest at 4.5 s. Timestamps are in nanoseconds.
            long time = start + (i == 0 ? 0 : 4_000_000_000L + i * 100_000_000L);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(readings[i]).setTimestamp(time).build());
        }
        // Runs what the sensor callbacks posted to the main looper, such as the permission
        // request.
        shadowOf(Looper.getMainLooper()).idle();

        // The camera is asked for once, and not refused before the user answers.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // Fails only if the showing latest alert is the camera_permission_need_message refusal, so
        // the app must not refuse before the answer comes.
        assertFalse(refusal != null && refusal.isShowing() && context.getString(R.string.camera_permission_need_message)
                .equals(shadowOf(refusal).getMessage().toString()));
        // Granted in the shadow first, so the permission check after the answer passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EvdaviaCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // After the one scanner start has been removed, nothing else was started for a result, so
        // the shake started exactly one scan.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        returnScan(main, scanner, null);
    }

    /** Hands in the answer to the last permission request, as the system's permission screen does. */
    private static void answerPermissionRequest(MainActivity main, int answer) {
        // Permission requests are recorded as an activity started for a result; the names the
        // activity asked for are in its extras.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, answer);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The result is returned for the request's intent, so the activity sends it to its
        // permission callback; idling then runs whatever that callback posts.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
