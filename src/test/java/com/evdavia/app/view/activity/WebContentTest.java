/*
 * Robolectric tests of the web screen, EventContentActivity, each starting from a newly signed-up
 * user and a captured document code. The open helper checks that the intent targets this screen,
 * builds it, and waits until the WebView's last loaded URL ends with the expected suffix. keptCopy
 * reads the page copy saved for offline reading from the app's files directory, so tests can wait
 * for it and check its text. openWithWebLink rewrites the EVWEB02 record's links and waits until
 * storage holds them before opening, so the screen starts with that link. The remaining tests
 * inspect Robolectric shadows for loaded URLs and data, headers, the JavaScript interface, started
 * intents, dialogs and toasts.
 */
package com.evdavia.app.view.activity;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.activity.DocumentScreens.awaitRunning;
import static com.evdavia.app.view.activity.DocumentScreens.capture;
import static com.evdavia.app.view.activity.DocumentScreens.click;
import static com.evdavia.app.view.activity.DocumentScreens.openIntent;
import static com.evdavia.app.view.activity.DocumentScreens.assertRemovesOnly;
import static com.evdavia.app.view.activity.DocumentScreens.storedField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;

import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.model.User;
import com.evdavia.backend.EvdaviaBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** The web screen (EventContentActivity): zipped sites, web forms, pages, its JavaScript bridge and videos. */
@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

    private static ActivityController<EventContentActivity> open(Intent intent, String loaded) throws InterruptedException {
        // Fails at once when capture routed the code to another screen.
        assertEquals(EventContentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EventContentActivity> controller = Robolectric.buildActivity(EventContentActivity.class, intent).setup();
        WebView page = controller.get().findViewById(R.id.webview);
        // String.valueOf turns a null URL, before anything has loaded, into "null", so endsWith
        // stays false instead of throwing.
        awaitRunning("the page " + loaded, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith(loaded));
        return controller;
    }

    /** The copy of the document's page kept for offline reading; "" while there is none. */
    private static String keptCopy(String code) {
        try {
            // getFileStreamPath resolves a name in the app's files directory; the copy is named
            // code plus ".html", for example EVWEB01.html.
            File copy = RuntimeEnvironment.getApplication().getFileStreamPath(code + ".html");
            // Returning "" for a missing file lets callers poll contains() without a null check.
            return copy.isFile() ? new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers and the lambdas they poll with
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aZippedSiteIsDownloadedUnzippedAndLoaded() throws Exception {
        signUp("zip");
        // getDir("zips") creates a directory named "app_zips", which is why the loaded URL ends
        // with /app_zips/EVZIP01/index.html while the check below uses getDir("zips").
        EventContentActivity activity = open(openIntent(capture("EVZIP01")), "/app_zips/EVZIP01/index.html").get();

        assertEquals("Interactive brochure", activity.getTitle().toString());
        assertTrue(new File(activity.getDir("zips", 0), "EVZIP01/index.html").isFile());
    }

    @Test
    public void aWebFormLoadsWithTheUsersToken() throws Exception {
        signUp("form");
        EventContentActivity activity = open(openIntent(capture("EVFRM01")), "webforms/EVFRM01.html").get();

        WebView page = activity.findViewById(R.id.webview);
        assertEquals("Visitor registration", activity.getTitle().toString());
        // The header value is "Token " followed by the user's v2 API token, exactly.
        assertEquals("Token " + User.getData("user_api_token_v2"), shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void aPinnedPageIsKeptForOfflineReading() throws Exception {
        signUp("offline");
        Intent intent = openIntent(capture("EVWEB01"));
        ActivityController<EventContentActivity> online = open(intent, "files/EVWEB01.html");
        assertEquals("Chapter news", online.get().getTitle().toString());
        click(online.get(), R.id.action_pin);
        // Pinning writes the copy, and the wait ends once the page's text is in it.
        await("the copy kept for offline reading", () -> keptCopy("EVWEB01").contains("Three new members"));
        online.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) online.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen treats the device as offline. The assertion below
        // expects it to load the kept copy as data instead of a URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventContentActivity offline = Robolectric.buildActivity(EventContentActivity.class, intent).setup().get();
        WebView page = offline.findViewById(R.id.webview);
        awaitRunning("the kept page", () -> shadowOf(page).getLastLoadData() != null);
        // The check includes "</h1>\n<p>", so the copy must keep the page's line break, not only
        // its words.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("</h1>\n<p>Three new members joined this month"));
    }

    @Test
    public void aPageServerThatDoesNotAnswerNeitherHoldsUpTheScreenNorEmptiesTheKeptCopy() throws Exception {
        signUp("unanswered");
        Intent intent = openIntent(capture("EVWEB01"));
        open(intent, "files/EVWEB01.html");
        await("the copy kept for offline reading", () -> keptCopy("EVWEB01").contains("Three new members"));

        // Port 0 lets the system pick a free port on loopback, with a backlog of 1. Nothing calls
        // accept until the end of the block, so the screen's request connects but gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String page = "http://127.0.0.1:" + silent.getLocalPort() + "/EVWEB01.html";
            FirebaseFacade.getEvdaviaDocumentRef("EVWEB01").update("file_location", page);
            long start = System.nanoTime();
            open(intent, page);
            // 5_000_000_000 ns is 5 seconds; the screen must have loaded the new URL within that
            // time, without waiting for the silent server.
            assertTrue("the screen waited for the page", System.nanoTime() - start < 5_000_000_000L);
            // Accepting and closing the one pending connection ends the screen's fetch with no
            // response, so the steps below can wait for it.
            silent.accept().close();
        }
        // Runs after the page fetch on the same executor, so its end is known.
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        await("the page fetch to end", () -> fetched.getCount() == 0);
        // Runs any result the fetch posted back to the main thread before the kept copy is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The copy still holds the old text, so a fetch that got nothing did not overwrite it.
        assertTrue(keptCopy("EVWEB01").contains("Three new members"));
    }

    @Test
    public void closingAnUnpinnedPageRemovesOnlyItsOwnFile() throws Exception {
        signUp("close");
        // The page is closed without pinning, which is what should trigger removal of its file.
        open(openIntent(capture("EVWEB01")), "files/EVWEB01.html").pause().stop().destroy();

        // Without extras RemoveFilesService would remove every stored document.
        assertRemovesOnly("EVWEB01.html");
    }

    @Test
    public void theJavaScriptBridgeAnswersTheDocumentPage() throws Exception {
        String email = signUp("bridge");
        DocumentScreens.fetchProfile();
        EventContentActivity activity = open(openIntent(capture("EVWEB01")), "files/EVWEB01.html").get();
        WebView page = activity.findViewById(R.id.webview);
        // Robolectric's WebView does not run pages, so the client's onPageStarted is called by
        // hand before the "Evdavia" JavaScript interface is looked up.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        EventContentActivity.WebAppInterface bridge = (EventContentActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Evdavia");

        assertEquals(User.getData("user_api_token_v2"), bridge.getToken());
        assertEquals("103", bridge.getDocumentID());
        assertEquals(EvdaviaBackend.baseUrl() + "api/v2/", bridge.getBaseUrl());
        AtomicReference<String> profile = new AtomicReference<>();
        // getProfile runs on its own thread and the test waits for that thread to end. The JSON it
        // returns must carry the email the user signed up with.
        Thread javaBridge = new Thread(() -> profile.set(bridge.getProfile()));
        javaBridge.start();
        await("the profile", () -> !javaBridge.isAlive());
        assertEquals(email, new JSONObject(profile.get()).getString("email"));
    }

    @Test
    public void anEventOpensWithItsPageAndAddToCalendarOpensTheCalendarWithTheEventsTitleAndTimes() throws Exception {
        signUp("calendar");
        EventContentActivity activity = open(openIntent(capture("EVEVT01")), "files/EVEVT01.html").get();
        // the copy kept for offline reading is the event's page, line for line
        await("the copy kept for offline reading", () -> keptCopy("EVEVT01").contains("</h1>\n<p>Visitor day on 17 May 2030"));
        WebView page = activity.findViewById(R.id.webview);
        EventContentActivity.WebAppInterface bridge = (EventContentActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Evdavia");

        // The payload gives a date, start and end time, the event's own title and the page title,
        // in the shape the page's script passes to the bridge.
        bridge.callAction("{\"action\":\"add-to-calendar\",\"payload\":{\"date\":\"2030-5-17\",\"start\":\"12:30:00\","
                + "\"end\":\"14:00:00\",\"title\":\"Visitor day\",\"event_title\":\"Chapter news\",\"room\":\"Hall B\"}}");

        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        // The calendar title is the payload title and event_title joined by " | ".
        assertEquals("Visitor day | Chapter news", calendar.getStringExtra(CalendarContract.Events.TITLE));
        Calendar start = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so only the set fields
        // count. Calendar.getInstance uses the default time zone, so the screen must read the
        // times in that zone too.
        start.clear();
        start.set(2030, Calendar.MAY, 17, 12, 30);
        assertEquals(start.getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end is 14:00 minus 12:30, or 90 minutes, which is 90 × 60,000 ms after the start.
        assertEquals(start.getTimeInMillis() + 90 * 60_000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void anInlineVideoShowsInTheDocumentsVideoView() throws Exception {
        signUp("video");
        EventContentActivity activity = open(openIntent(capture("EVVID01")), "files/EVVID01.html").get();
        WebView video = activity.findViewById(R.id.videoWebView);

        // The video menu action reveals the separate videoWebView.
        click(activity, R.id.action_video);

        assertEquals(View.VISIBLE, video.getVisibility());
        // Either way of loading HTML is accepted, so the test does not depend on which one the
        // screen uses.
        String html = shadowOf(video).getLastLoadData() != null ? shadowOf(video).getLastLoadData().data
                : shadowOf(video).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<video src='" + EvdaviaBackend.baseUrl() + "files/EVVID01.mp4'"));
    }

    /** Opens the page EVWEB02 of a new user, whose web link is the given one. */
    private static EventContentActivity openWithWebLink(String user, String url) throws Exception {
        signUp(user);
        Intent intent = openIntent(capture("EVWEB02"));
        Map<String, Object> link = new HashMap<>();
        link.put("type", "web");
        link.put("url", url);
        // The record gets a single link of type "web" whose url is the one given.
        FirebaseFacade.getEvdaviaDocumentRef("EVWEB02").update("links", Collections.singletonList(link));
        // Waits until storage holds exactly that one-link list, so the screen opens with the new
        // link and not the record's previous links.
        await("the link", () -> storedField("EVWEB02", "links", Collections.singletonList(link)));
        return open(intent, "files/EVWEB02.html").get();
    }

    @Test
    public void aYouTubeLinkPlaysThroughThePlayer() throws Exception {
        EventContentActivity activity = openWithWebLink("youtube", "https://www.youtube.com/watch?v=Xy12ab34");

        // The YouTube app, with its player service, is on the phone.
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.api.service.YouTubeService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(youtube);
        // The service is only found when queried by this action, so the intent filter is
        // registered along with it.
        shadowOf(activity.getPackageManager()).addIntentFilterForService(youtube, new IntentFilter("com.google.android.youtube.api.service.START"));

        click(activity, R.id.action_web);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        WebView player = (WebView) DocumentScreens.find(dialog.getWindow().getDecorView(), view -> view instanceof WebView);
        // The id from watch?v=Xy12ab34 must reach the embed URL as embed/Xy12ab34.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/Xy12ab34"));
        player.performClick();

        // Tapping the player must start a VIEW intent whose v query parameter is the same id,
        // Xy12ab34.
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("Xy12ab34", watch.getData().getQueryParameter("v"));
    }

    @Test
    public void aVideoLinkThatCannotBeEmbeddedNorOpenedIsToldSo() throws Exception {
        EventContentActivity activity = openWithWebLink("vimeo", "https://vimeo.com/channels/staffpicks");
        // No app on the phone opens the link.
        shadowOf(activity.getApplication()).checkActivities(true);

        click(activity, R.id.action_web);
        // The screen handles that case by showing the no_app_to_open_link toast instead of
        // failing.
        assertEquals(activity.getString(R.string.no_app_to_open_link), ShadowToast.getTextOfLatestToast());
    }
}
