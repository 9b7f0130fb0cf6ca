/*
 * Starts the app's services and screens as the system would, through Robolectric's service and
 * activity controllers, and checks what each leaves behind. This includes notifications and their
 * tap intents, topic subscriptions, the refreshed messaging token in the log, rows written by the
 * v1 sync, removed files and tables, and user information fetched again when connectivity returns.
 * Most tests first sign a user up on the backend replacement through TestSupport. Tests that wait
 * on events register an Events collector on the default EventBus and unregister it in finally, so
 * it cannot collect a later test's events.
 */
package com.evdavia.app.service;

import static com.evdavia.app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evdavia.app.TestSupport;
import com.evdavia.app.event.GetUserDataEvent;
import com.evdavia.app.event.SyncUserDocumentsEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaCategory;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.model.EvdaviaTag;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.view.activity.LightDocumentContentActivity;
import com.evdavia.app.view.activity.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.emilsjolander.sprinkles.Query;

/** What runs without a screen: push messages, the messaging token, the v1 sync, file removal, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** Collects the events the background jobs post. */
    public static class Events {
        /**
         * One list for both event types, in arrival order, so a wait for any event ends at the
         * first of either kind.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(SyncUserDocumentsEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(GetUserDataEvent event) {
            events.add(event);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * createNewFile must return true, so the file cannot be one left over from an earlier test.
     */
    private static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void pushesAboutTwoStoredDocumentsNotifyAndTheTapOpensTheLatestOneAndTopicsFollowTheDocuments() throws Exception {
        TestSupport.signUp("push");
        String[] codes = {"EVPDF01", "EVPDF02"};
        for (String code : codes) {
            // Dropping the topics first means the wait below can only pass on subscriptions that
            // these captures make.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("evdavia-" + code);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String code : codes) {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("code", code);
            // Each NC capture should lead to a subscription to the evdavia- topic of its code,
            // which the wait below checks for both codes.
            new NotifyEventHub("NC", payload, false, true, main).execute();
        }
        await("the topics of the captured documents", () -> FirebaseMessaging.getInstance().getSubscribedTopics()
                .containsAll(Arrays.asList("evdavia-EVPDF01", "evdavia-EVPDF02")));

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String code : codes) {
            // The intent carries a push message's fields as extras: the sending topic in from and
            // the notification text in gcm.notification.body.
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app(), FCMessagingService.class)
                    .putExtra("from", "/topics/evdavia-" + code).putExtra("gcm.notification.body", code + " was updated");
            Robolectric.buildService(FCMessagingService.class, push).create().startCommand(0, 1);
            // After the second push the count is still 1 while the text is EVPDF02's, so the later
            // push takes the place of the earlier notification.
            await("the notification about " + code, () -> shadowOf(notifications).size() == 1 && (code + " was updated")
                    .equals(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString()));
        }
        // Sending the tap's PendingIntent starts the reader for the latest push's document,
        // EVPDF02, flagged as an update.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Intent reader = shadowOf(app()).getNextStartedActivity();
        assertEquals(LightDocumentContentActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("EVPDF02", reader.getStringExtra("EVDAVIA_DOCUMENT_CODE"));
        assertTrue(reader.getBooleanExtra("EVDAVIA_DOCUMENT_UPDATE", false));

        // Deleting the document's record from Firestore must also drop its topic subscription.
        FirebaseFacade.deleteDocument("EVPDF01");
        await("the topic to be dropped", () ->
                !FirebaseMessaging.getInstance().getSubscribedTopics().contains("evdavia-EVPDF01"));
    }

    @Test
    public void aPushWithOnlyDataStillNotifiesAboutItsDocument() throws Exception {
        TestSupport.signUp("data-push");
        // The document must be in the user's account first; the push then carries only its code,
        // with no notification body, and must still notify.
        TestSupport.serverAdds("EVPDF01");
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app(), FCMessagingService.class)
                .putExtra("from", "/topics/evdavia-EVPDF01").putExtra("code", "EVPDF01");
        Robolectric.buildService(FCMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await("the notification", () -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void aTokenEventMakesANewTokenThatIsReadAndLogged() {
        // Clears earlier log lines so the match below can only come from this refresh.
        ShadowLog.clear();
        String old = FirebaseInstanceId.getInstance().getToken();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(app(), FCInstanceIDService.class);
        Robolectric.buildService(FCInstanceIDService.class, event).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Handling the event must replace the token, and the new value must appear in a log line
        // under the Evdavia tag.
        assertNotEquals(old, token);
        assertTrue(ShadowLog.getLogsForTag("Evdavia").stream()
                .anyMatch(log -> log.msg.endsWith("Refreshed token: " + token)));
    }

    @Test
    public void theV1SyncAssociatesLocalDocumentsAndStoresTheServersDocumentsAndCategories() throws Exception {
        TestSupport.signUp("sync");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("evdavia-EVPDF01");
        // A document built from a scanned short URL and saved only in SQLite; the sync has to
        // associate it with the account and fill it from the server.
        EvdaviaDocument scanned = EvdaviaDocument.buildDocFromURL("https://short.example/EVPDF01", app());
        scanned.save(scanned.getFieldsToSave());
        Events events = new Events();
        EventBus.getDefault().register(events);
        ServiceController<SyncUserDocumentsService> sync;
        try {
            Intent intent = new Intent(app(), SyncUserDocumentsService.class);
            sync = Robolectric.buildService(SyncUserDocumentsService.class, intent).create().startCommand(0, 1);
            // Either a SyncUserDocumentsEvent or a GetUserDataEvent ends the wait; the asserts
            // then read what the sync wrote.
            await("the end of the sync", () -> !events.events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(events);
        }

        EvdaviaDocument stored = Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, "EVPDF01").get();
        assertEquals("Member handbook", stored.title);
        // userAssociated 1 and category 1 come from the server's answer, and the category's row is
        // stored in the notebooks table with its English name.
        assertEquals(1, stored.userAssociated);
        assertEquals(1, stored.categoryId);
        EvdaviaCategory category = Query.one(EvdaviaCategory.class, "SELECT * FROM notebooks WHERE id=?", 1).get();
        assertEquals("Guides", category.nameENUS);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("evdavia-EVPDF01"));

        // Destroyed as IntentService is once its work is done, the service ends its worker thread.
        Thread worker = ((Looper) ReflectionHelpers.getField(sync.get(), "mServiceLooper")).getThread();
        // The worker is taken from IntentService's private mServiceLooper field before destroy;
        // join waits up to 5 s, and a thread still alive after that fails the test.
        sync.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void removeFilesDeletesOneDocumentsFileAndFolderOrWithoutExtrasAllStoredData() throws Exception {
        File docs = app().getDir("docs", Context.MODE_PRIVATE);
        File zip = file(docs, "EVZIP01.zip");
        File web = app().getDir("zips", Context.MODE_PRIVATE);
        File index = file(web, "EVZIP01/index.html");
        File other = file(docs, "EVPDF02.pdf");
        // EVZIP01 has a file in docs and an unpacked folder in zips, while EVPDF02's file must
        // outlive the removal of EVZIP01 alone.
        Intent one = new Intent(app(), RemoveFilesService.class)
                .putExtra("EVDAVIA_DOCUMENT_FILE", "EVZIP01.zip")
                .putExtra("EVDAVIA_DOCUMENT_DIRECTORY", index.getParent());
        // With both extras the service removes only the named file from docs and the given
        // directory.
        Robolectric.buildService(RemoveFilesService.class, one).create().startCommand(0, 1);
        await("the document's file and folder to go", () -> !zip.exists() && !index.getParentFile().exists());
        assertTrue(other.exists());

        EvdaviaDocument document = new EvdaviaDocument();
        document.code = "EVPDF02";
        document.save();
        document.subscribeOnFirebase();
        EvdaviaCategory category = new EvdaviaCategory();
        category.id = 2;
        category.save();
        EvdaviaTag tag = new EvdaviaTag();
        tag.id = "t1";
        tag.save();
        // Without extras the service clears everything stored: the docs directory, the document,
        // category and tag rows, and the topic subscription made just above.
        Robolectric.buildService(RemoveFilesService.class, new Intent(app(), RemoveFilesService.class))
                .create().startCommand(0, 2);
        // The whole docs directory must go, not only the files in it.
        await("all stored data to go", () -> !docs.exists());
        assertNull(Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, "EVPDF02").get());
        assertEquals(0, Query.all(EvdaviaCategory.class).get().size());
        assertEquals(0, Query.all(EvdaviaTag.class).get().size());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("evdavia-EVPDF02"));
    }

    @Test
    public void whenTheConnectionComesBackMainActivityRefreshesTheUsersInformation() throws Exception {
        TestSupport.signUp("online");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Setting up MainActivity runs it through resume, which fetches the user information
            // once; that event is cleared so only a reconnect's event counts.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            await("the user information on resume", () -> !events.events.isEmpty());
            events.events.clear();

            ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // A disconnected Wi-Fi network becomes the active one, announced with
            // CONNECTIVITY_ACTION as the system would announce it.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // The idle, sleep and second idle give any fetch the broadcast might start time to
            // post, so an empty list shows that going offline fetches nothing.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(events.events.isEmpty());

            // Restoring the saved online network and broadcasting again must fetch the information
            // once more, and successfully.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await("the user information once online", () -> !events.events.isEmpty());
            assertTrue(((GetUserDataEvent) events.events.get(0)).isSuccess);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
