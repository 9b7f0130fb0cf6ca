/*
 * Robolectric tests of the document lists on the main screen, plus helpers that the other screen
 * tests import. startMain builds the main screen and lets its delayed query run. rows, row,
 * started and drawerEntry read or drive views, so a test can compare whole lists, tap a row, find
 * the screen that was launched, or switch lists through the drawer. Each test signs up a user, has
 * the server add documents, and awaits a matching list. Removal, pinning, another server add or a
 * pull to refresh then changes the data while the screen shows it. UserData collects
 * GetUserDataEvent posts from the default EventBus, so a test can count profile requests.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.serverAdds;
import static com.evdavia.app.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.event.GetUserDataEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen's document lists (Recent, All, On device), live on the user's Firestore documents, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListsTest {

    /** Starts the main screen of the signed-in user, as the sign-in screen hands on to it. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list sets its query again 200 ms after its view is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the looper has run, this polls until the screen's container holds a list.
        await("the first screen", () -> main.findViewById(R.id.items_list) != null);
        return main;
    }

    /** The titles of the rows shown in the list of the screen's container. */
    static List<String> rows(Activity screen) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = screen.findViewById(R.id.items_list);
        // Only VISIBLE rows count, so a hidden row such as the category screen's channel row is
        // left out. A missing list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.item_title)).getText().toString());
            }
        }
        return titles;
    }

    static View row(Activity screen, String title) {
        ViewGroup list = screen.findViewById(R.id.items_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_title);
            // contentEquals compares the shown CharSequence directly, so it works whether or not
            // the text is a plain String.
            if (title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        // The error lists the visible titles, to show what was on screen instead.
        throw new AssertionError("no row " + title + " in " + rows(screen));
    }

    /** The next screen the activity started of this class, the others it started skipped; null when none. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Each getNextStartedActivity call removes the intent it returns, so intents skipped here
        // are gone for later calls too. An intent with no component, such as an implicit
        // ACTION_SEND, never matches.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** Taps the main drawer's entry with this label. */
    static void drawerEntry(MainActivity main, int label) {
        ListView drawer = main.findViewById(R.id.navigation_drawer);
        for (int row = 0; row < drawer.getCount(); row++) {
            // Each entry's view comes from the adapter. The first entry whose item_label equals
            // the string resource is clicked, with its position as the id.
            View entry = drawer.getAdapter().getView(row, null, drawer);
            if (main.getString(label).contentEquals(((TextView) entry.findViewById(R.id.item_label)).getText())) {
                drawer.performItemClick(entry, row, row);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(label));
    }

    @Test
    public void recentShowsWhatTheServerAddsAndDropsARemovedDocument() throws Exception {
        signUp("recent");
        serverAdds("EVPDF01");
        MainActivity main = startMain();
        await("the user's document", () -> rows(main).equals(Arrays.asList("Member handbook")));
        assertEquals(main.getString(R.string.recent), main.getTitle().toString());

        serverAdds("EVWEB01");
        await("the added document, first as the last read", () -> rows(main).equals(Arrays.asList("Chapter news", "Member handbook")));

        // A long press asks whether to remove the document. The positive button confirms, and the
        // live list must then drop the row.
        row(main, "Member handbook").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the removed document gone", () -> rows(main).equals(Arrays.asList("Chapter news")));
    }

    @Test
    public void allCountsTheDocumentsInItsTitleAndFollowsChanges() throws Exception {
        signUp("all");
        serverAdds("EVPDF01");
        serverAdds("EVWEB01");
        serverAdds("EVCHN01");
        MainActivity main = startMain();
        // Of the three adds, EVCHN01 is the channel code that the channel tests use. Only two rows
        // are expected here, and All counts 2 in its title.
        await("the documents", () -> rows(main).size() == 2);

        drawerEntry(main, R.string.all);
        await("the All list", () -> main.getTitle().toString().equals("All (2)") && rows(main).size() == 2);

        serverAdds("EVFRM01");
        // The title count and the rows both follow the new server add without any reload.
        await("the added document counted", () -> main.getTitle().toString().equals("All (3)")
                && rows(main).contains("Visitor registration"));
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheUsersDocuments() throws Exception {
        signUp("closed");
        serverAdds("EVPDF01");
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        // totalDocumentsCounter, a private field read by reflection, becomes 1 once the first
        // screen has counted its document.
        await("the first count", () -> (int) ReflectionHelpers.getField(closed.get(), "totalDocumentsCounter") == 1);
        // The first screen is taken all the way through destroy before the next server add.
        closed.pause().stop().destroy();

        serverAdds("EVWEB01");
        MainActivity main = startMain();
        await("the documents", () -> rows(main).size() == 2);
        // The new screen sees both documents, while the destroyed screen's count must stay at 1.
        assertEquals(1, (int) ReflectionHelpers.getField(closed.get(), "totalDocumentsCounter"));
    }

    @Test
    public void onDeviceShowsOnlyPinnedDocuments() throws Exception {
        signUp("offline");
        serverAdds("EVPDF01");
        serverAdds("EVWEB01");
        // The pin is written before the screen starts. Later pin and unpin calls must change the
        // On device list while it is shown.
        FirebaseFacade.updateDocumentPin("EVWEB01", true);
        MainActivity main = startMain();
        await("the documents", () -> rows(main).size() == 2);

        main.findViewById(R.id.action_captured).performClick();
        await("the pinned document only", () -> rows(main).equals(Arrays.asList("Chapter news")));
        assertEquals(main.getString(R.string.on_device), main.getTitle().toString());

        FirebaseFacade.updateDocumentPin("EVPDF01", true);
        await("the newly pinned document", () -> rows(main).size() == 2);
        FirebaseFacade.updateDocumentPin("EVWEB01", false);
        await("the unpinned document gone", () -> rows(main).equals(Arrays.asList("Member handbook")));
    }

    public static class UserData {
        /**
         * A CopyOnWriteArrayList lets the test read the list while a poster on another thread adds
         * to it.
         */
        final List<GetUserDataEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(GetUserDataEvent event) {
            events.add(event);
        }
    }

    @Test
    public void pullToRefreshAsksTheServerAndStopsTheSpinner() throws Exception {
        signUp("refresh");
        serverAdds("EVPDF01");
        UserData profile = new UserData();
        // Registered before the screen starts, so the profile request made on start is the first
        // event counted.
        EventBus.getDefault().register(profile);
        MainActivity main = startMain();
        await("the document and the profile asked on start", () -> rows(main).equals(Arrays.asList("Member handbook"))
                && profile.events.size() == 1);
        // The user's copy went stale: a refresh ("NR") has the server write its data again.
        FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").update("title", "Old title");
        await("the stale title", () -> rows(main).equals(Arrays.asList("Old title")));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        pullDown(swipe);
        // The pull alone must set the spinner going. The refresh itself is triggered by hand
        // below.
        assertTrue(swipe.isRefreshing());
        // What the spinner calls once it has settled (its view animation runs only on a drawn screen).
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag("Recent")).onRefresh();

        await("the server's title", () -> rows(main).equals(Arrays.asList("Member handbook")));
        // The second event comes from the refresh, and its isSuccess must be true.
        await("the profile asked again", () -> profile.events.size() == 2 && profile.events.get(1).isSuccess);
        await("the spinner stopped", () -> !swipe.isRefreshing());
        EventBus.getDefault().unregister(profile);
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pullDown(View view) {
        // All events share one downTime. After the touch at y 10, the moves run from y 60 to 960
        // in steps of 50 (19 moves), each stamped down + y, and the finger lifts at y 1000 at down
        // + 1100 ms, a pull of 990 px.
        long down = SystemClock.uptimeMillis();
        // x is half the view's width; on a view that was never laid out, the width is 0 and so is
        // x.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
    }
}
