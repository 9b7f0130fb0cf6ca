/*
 * Robolectric tests of channels: the carousel and the channel drawer on the main screen, and the
 * channel screen with its share and remove popup. startMainWithAChannel signs up a user whose
 * server data include one channel, then waits until the carousel holds its single page.
 * openChannel builds the channel screen from a given intent and checks its document titles and its
 * own title. No screen is drawn, so slid moves the drawer slide on by hand, and popupEntry finds
 * the popup's list in the newest window that WindowManagerGlobal holds. The started helper from
 * DocumentListsTest reports which screen an activity launched.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.serverAdds;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.DocumentListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.view.activity.ChannelActivity;
import com.evdavia.app.view.activity.DocumentContentActivity;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.util.ViewHelper;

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

/** Channels: the carousel and the channel drawer of the main screen, and the channel screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is read in order, hidden ones included, unlike DocumentListsTest.rows,
            // which keeps only visible rows.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    static ActivityController<MainActivity> startMainWithAChannel() throws Exception {
        signUp("channels");
        serverAdds("EVPDF01");
        serverAdds("EVCHN01");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup carousel = controller.get().findViewById(R.id.pager);
        // The carousel must be visible and hold exactly one page: the single channel added above.
        await("the carousel", () -> carousel.getVisibility() == View.VISIBLE && carousel.getChildCount() == 1);
        return controller;
    }

    static ChannelActivity openChannel(Intent intent) throws InterruptedException {
        // The intent may come from a carousel tap, a drawer entry or be built by hand. Each path
        // must carry the channel code as a string extra.
        assertEquals("EVCHN01", intent.getStringExtra("EVDAVIA_CHANNEL_CODE"));
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        ViewGroup documents = channel.findViewById(R.id.document_list);
        // The channel screen lists five documents in this order. The title is checked once the
        // list has filled.
        await("the channel's documents", () -> titles(documents).equals(Arrays.asList(
                "Member handbook", "Chapter news", "Visitor registration", "Interactive brochure", "Welcome video")));
        assertEquals("BNI Brasil channel", channel.getTitle().toString());
        return channel;
    }

    @Test
    public void theCarouselOpensTheChannelWhoseDocumentOpensThroughTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = startMainWithAChannel();
        MainActivity main = controller.get();
        ViewGroup carousel = main.findViewById(R.id.pager);
        assertEquals("BNI Brasil channel", ((TextView) carousel.getChildAt(0).findViewById(R.id.text_channel_title)).getText().toString());
        carousel.getChildAt(0).performClick();
        ChannelActivity channel = openChannel(started(main, ChannelActivity.class));

        ViewGroup documents = channel.findViewById(R.id.document_list);
        // A tap on a channel document does not open it in place. The channel screen hands the code
        // back to the main screen under the extra "evdavia" and finishes.
        documents.getChildAt(0).performClick();
        Intent open = started(channel, MainActivity.class);
        assertEquals("EVPDF01", open.getStringExtra("evdavia"));
        assertTrue(channel.isFinishing());

        // newIntent delivers that intent to the running main screen, which must then start the
        // document screen with the same code.
        controller.newIntent(open);
        await("the document open", () -> {
            // started removes each intent it reads, up to the first match, so each poll sees only
            // the intents started since the previous poll.
            Intent next = started(main, DocumentContentActivity.class);
            return next != null && "EVPDF01".equals(next.getStringExtra(ViewHelper.EXTRA_DOCUMENT_CODE));
        });
    }

    @Test
    public void theChannelDrawerListsChannelsAndOneOpensClosingTheDrawer() throws Exception {
        MainActivity main = startMainWithAChannel().get();
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        View channelDrawer = main.findViewById(R.id.menu_layout_channel);
        View mainDrawer = main.findViewById(R.id.menu_layout);
        // The drawer is not GONE because a channel exists. The last test expects GONE once the
        // channel has been removed.
        assertTrue(channelDrawer.getVisibility() != View.GONE);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked. The test then expects the channel drawer to
        // open, with the main drawer still closed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        await("the channel drawer open", () -> slid(drawers) && drawers.isDrawerOpen(channelDrawer));
        assertFalse(drawers.isDrawerOpen(mainDrawer));

        GridView sections = main.findViewById(R.id.sections);
        // The adapter builds the first entry's view, which is then passed to performItemClick with
        // position and id 0, as a tap on it would be.
        View entry = sections.getAdapter().getView(0, null, sections);
        assertEquals("BNI Brasil channel", ((TextView) entry.findViewById(R.id.item_label)).getText().toString());
        sections.performItemClick(entry, 0, 0);
        // isDrawerVisible stays true while any part of the drawer is on screen, so this waits for
        // the close to finish, not just to begin.
        await("the drawer closed", () -> slid(drawers) && !drawers.isDrawerVisible(channelDrawer));
        assertFalse(drawers.isDrawerOpen(mainDrawer));
        openChannel(started(main, ChannelActivity.class));
    }

    /** One frame of the drawers' slide (the screen is not drawn, where the slide would go on). */
    static boolean slid(DrawerLayout drawers) {
        // Each call advances the main looper by 50 ms and runs one scroll step of the drawers. It
        // always returns true, so it can lead an && condition, and every await poll moves the
        // slide on one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        drawers.computeScroll();
        return true;
    }

    /** Taps the entry with this title in the popup menu on screen. */
    static void popupEntry(String title) {
        // mViews, a private field read by reflection, holds the root view of each window added, in
        // order. The last one is taken as the popup just shown.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        assertNotNull(menu);
        // Each entry's view is built by the adapter and its text gathered with textOf. The first
        // entry whose text equals the title is clicked, with its position used as the id. If none
        // matches, the method throws.
        for (int position = 0; position < menu.getCount(); position++) {
            View entry = menu.getAdapter().getView(position, null, menu);
            if (textOf(entry).equals(title)) {
                menu.performItemClick(entry, position, position);
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    static ListView findList(View view) {
        // The search is depth-first in child order and returns the first ListView found, or null
        // when the tree holds none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String textOf(View view) {
        // Texts are joined depth-first with no separator, so an entry holding one TextView yields
        // exactly its label. A view that is neither a TextView nor a group gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void theChannelsPopupSharesAndRemovesIt() throws Exception {
        ActivityController<MainActivity> controller = startMainWithAChannel();
        MainActivity main = controller.get();
        // The channel screen is opened by hand with its code and title extras. The main screen is
        // then paused and stopped, so that it resumes and loads again later.
        ChannelActivity channel = openChannel(new Intent(main, ChannelActivity.class)
                .putExtra("EVDAVIA_CHANNEL_CODE", "EVCHN01").putExtra("EVDAVIA_CHANNEL_TITLE", "BNI Brasil channel"));
        controller.pause().stop();

        shadowOf(channel).clickMenuItem(R.id.channel_action_share);
        // The share popup's Share entry must start an ACTION_SEND intent whose text contains the
        // channel's title.
        popupEntry(channel.getString(R.string.share));
        Intent share = shadowOf(channel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("BNI Brasil channel"));

        shadowOf(channel).clickMenuItem(R.id.channel_action_share);
        popupEntry(channel.getString(R.string.remove));
        // Confirming the Remove dialog must both finish the channel screen and delete the
        // channel's Firestore document.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the channel screen closed", channel::isFinishing);
        // A one-element array lets the success listener set the flag from inside the lambda. It
        // turns true when the document read back no longer exists.
        boolean[] gone = new boolean[1];
        FirebaseFacade.getEvdaviaDocumentRef("EVCHN01").get().addOnSuccessListener(snapshot -> gone[0] = !snapshot.exists());
        await("the channel removed", () -> gone[0]);

        // After the main screen resumes, the carousel and the channel drawer must both be GONE,
        // since the user has no channel left.
        controller.start().resume();
        await("no more channels on the main screen", () -> main.findViewById(R.id.pager).getVisibility() == View.GONE
                && main.findViewById(R.id.menu_layout_channel).getVisibility() == View.GONE);
    }
}
