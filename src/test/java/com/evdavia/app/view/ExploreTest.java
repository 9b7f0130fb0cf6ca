/*
 * Robolectric tests of the Explore list: the search server's documents for one label, a tap that
 * opens a document through the main screen, repeated and offline refreshes, and nearby documents
 * ahead of the rest once a location is known. A shadow replaces the fused location provider, so
 * that each location request posts one result holding the static field here to the main looper.
 * Tests reach Explore through the main drawer and compare rows with EXPLORE_DOCUMENTS. They read
 * each row's item_label to tell a recommendation from a distance.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.DocumentListsTest.drawerEntry;
import static com.evdavia.app.view.DocumentListsTest.pullDown;
import static com.evdavia.app.view.DocumentListsTest.row;
import static com.evdavia.app.view.DocumentListsTest.rows;
import static com.evdavia.app.view.DocumentListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.view.activity.DocumentContentActivity;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.util.ViewHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Explore: the search server's documents for the app's label, nearby ones with a known location; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /** The fused location provider of Play services, handing in one fix where the device is. */
    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        /**
         * Static, so it is shared by every test that uses this shadow. The test sets it before the
         * screen asks for a location.
         */
        static Location here;

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
            // The result is posted rather than delivered at once, so the callback runs on the main
            // looper after requestLocationUpdates has returned its finished task.
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onLocationResult(LocationResult.create(Collections.singletonList(here))));
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            // Nothing is kept per callback, so removal only has to return a finished task.
            return Tasks.forResult(null);
        }
    }

    /**
     * The expected Explore order with no location known; both the first and the second tests
     * compare against it.
     */
    static final List<String> EXPLORE_DOCUMENTS = Arrays.asList("BNI Brasil channel", "Member handbook",
            "Welcome video", "Chapter news", "Visitor registration", "Interactive brochure");

    static String label(MainActivity main, String title) {
        // Throws through row when no row has this title.
        return ((TextView) row(main, title).findViewById(R.id.item_label)).getText().toString();
    }

    @Test
    public void listsTheLabelsExploreDocumentsByPriorityAndATapOpensOne() throws Exception {
        signUp("explore");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drawerEntry(main, R.string.explore);
        // Published explore documents of the label "bnibrasil": not "Visitor information" (another label),
        // nor "Meeting feedback" (not public).
        await("the explore documents", () -> rows(main).equals(EXPLORE_DOCUMENTS));
        assertEquals(main.getString(R.string.explore), main.getTitle().toString());
        assertEquals(main.getString(R.string.explore_item_recommendation_label), label(main, "Member handbook"));

        row(main, "Member handbook").performClick();
        // As in the channel tests, the tap routes the code back into the main screen with the
        // "evdavia" extra.
        Intent open = started(main, MainActivity.class);
        assertEquals("EVPDF01", open.getStringExtra("evdavia"));

        controller.newIntent(open);
        // The code goes the way of a scanned one: saved, then the capture is sent to the server 2 s later.
        await("the capture saved", () -> {
            // Each poll advances the main looper by 500 ms, so repeated polls move the clock past
            // the 2 s delay before the capture is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = started(main, DocumentContentActivity.class);
            return next != null && "EVPDF01".equals(next.getStringExtra(ViewHelper.EXTRA_DOCUMENT_CODE));
        });
    }

    @Test
    public void aSecondRefreshBeforeTheFirstIsAnsweredListsEachDocumentOnce() throws Exception {
        signUp("twice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerEntry(main, R.string.explore);
        await("the explore documents", () -> rows(main).equals(EXPLORE_DOCUMENTS));
        SwipeRefreshLayout.OnRefreshListener explore = (SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag("EXPLORE");

        // Two refreshes in a row put two requests in flight. The list must still hold each title
        // once, and Member handbook must keep its recommendation label.
        explore.onRefresh();
        explore.onRefresh();
        // The search server answers in a few milliseconds: both answers wait on the main looper by now.
        Thread.sleep(500);
        await("the documents once, as recommendations", () -> rows(main).equals(EXPLORE_DOCUMENTS)
                && main.getString(R.string.explore_item_recommendation_label).equals(label(main, "Member handbook")));
    }

    @Test
    public void anOfflineRefreshStopsTheSpinnerAndTheLoadingView() throws Exception {
        signUp("offline-explore");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before Explore opens. idle then runs
        // what the drawer tap posted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawerEntry(main, R.string.explore);
        shadowOf(Looper.getMainLooper()).idle();

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag("EXPLORE")).onRefresh();
        // Checked straight after the call, with no await: offline, the refresh must stop the
        // spinner and hide explore_refresh within the same call.
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.explore_refresh).getVisibility());
    }

    @Test
    @Config(shadows = ShadowFusedLocationProviderClient.class)
    public void withAKnownLocationNearbyDocumentsComeFirstWithTheirDistance() throws Exception {
        signUp("nearby");
        // The permission and the location are both set before the screen starts, so that Explore's
        // first load already has a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowFusedLocationProviderClient.here = new Location("fused");
        ShadowFusedLocationProviderClient.here.setLatitude(-23.5614);
        ShadowFusedLocationProviderClient.here.setLongitude(-46.6559);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerEntry(main, R.string.explore);

        // Within 4000 m and the document's own reach, by priority: then the explore documents.
        await("the nearby documents first", () -> rows(main).size() > 5 && rows(main).subList(0, 6).equals(Arrays.asList(
                "Member handbook", "Visitor registration", "Interactive brochure", "Chapter meeting agenda",
                "Referral training", "BNI Brasil channel")));
        // The nearest document's label is the distance string formatted with "0 m". A document
        // that comes from the explore list keeps the recommendation label.
        assertEquals(main.getString(R.string.explore_item_distance_label, "0 m"), label(main, "Member handbook"));
        assertEquals(main.getString(R.string.explore_item_recommendation_label), label(main, "BNI Brasil channel"));
    }
}
