/*
 * Tests for the partner-offers choice, kept locally under "ads_from_partner" and on the server as
 * ads_from_partners in the profile. The main screen asks when nothing is stored, the Settings
 * switch flips the choice, and a choice made offline is kept and sent when the next profile
 * arrives. Other tests cover Settings' force-sync option at position 2, alone and offline, and
 * reaching About from the drawer. serverChoice reads the server's value synchronously, and shows
 * searches the visible view tree for a text.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.serverAdds;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.DocumentListsTest.drawerEntry;
import static com.evdavia.app.view.DocumentListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.GetUserProfileDataRequest;
import com.evdavia.app.view.activity.AboutActivity;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.activity.SettingsActivity;
import com.evdavia.app.view.DocumentListsTest.UserData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/** The partner-offers choice (asked by the main screen, changed in Settings), Settings' force sync, and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    /** The choice the server holds for the signed-in user. */
    static String serverChoice() {
        try {
            // execute() runs the profile call on this thread and reads the first profile object's
            // field; it is called inside await lambdas, which poll until the server holds the
            // value.
            return EvdaviaApplication.getInstance().getApiClient().getUserProfileData().execute().body().objects.get(0).ads_from_partners;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so lambdas that call this need no checked
            // handling, and a network failure fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search: a TextView with exactly this text returns whether it is shown with all
     * its ancestors; a hidden match gives false for that branch, and the search goes on with its
     * siblings.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void tapOption(SettingsActivity settings, int position) {
        ListView options = settings.findViewById(R.id.options);
        // getChildAt takes the laid-out child, so the position must be on screen; the click passes
        // it as both position and id.
        options.performItemClick(options.getChildAt(position), position, position);
    }

    @Test
    public void withNoStoredChoiceTheMainScreenAsksOnResumeAndStoresTheAnswer() throws Exception {
        signUp("consent");
        // The subscriber is registered before the screen is built, so the first profile event is
        // not missed.
        UserData profile = new UserData();
        EventBus.getDefault().register(profile);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await("the profile, with no choice on the server", () -> !profile.events.isEmpty());
        EventBus.getDefault().unregister(profile);
        // The empty string is the stored value meaning no choice has been made.
        assertEquals("", User.getData("ads_from_partner"));

        // Pausing and resuming brings up the question, because no choice is stored yet.
        controller.pause().resume();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.ads_from_partners_title), shadowOf(question).getTitle().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the answer stored", () -> "true".equals(User.getData("ads_from_partner")));
        await("the answer on the server", () -> "true".equals(serverChoice()));
    }

    @Test
    public void theSettingsSwitchChangesTheChoiceLocallyAndOnTheServerAndOfflineWithTheNextProfile() throws Exception {
        signUp("switch");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton choice = settings.findViewById(R.id.settings_item_switch);
        // The switch's state is loaded asynchronously, so the test waits for it to turn on.
        await("the switch on", choice::isChecked);

        choice.performClick();
        assertFalse(choice.isChecked());
        // The local value is already "false" right after the click, with no wait; the server only
        // catches up later.
        assertEquals("false", User.getData("ads_from_partner"));
        await("the choice on the server", () -> "false".equals(serverChoice()));

        // Changed offline, the choice is kept when the profile comes, and sent then.
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline while the switch is turned
        // back on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choice.performClick();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        UserData profile = new UserData();
        EventBus.getDefault().register(profile);
        new GetUserProfileDataRequest().execute();
        await("the profile", () -> !profile.events.isEmpty());
        EventBus.getDefault().unregister(profile);
        // The profile comes back while the server still holds "false", yet the local "true" is
        // kept, and is then sent.
        assertEquals("true", User.getData("ads_from_partner"));
        await("the offline choice on the server", () -> "true".equals(serverChoice()));
    }

    @Test
    public void forceSyncHasTheServerWriteTheUsersDocumentsAgain() throws Exception {
        signUp("sync");
        serverAdds("EVPDF01");
        // The title is changed locally on the server copy so that a force sync shows by writing it
        // back.
        FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").update("title", "Old title");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tapOption(settings, 2);
        await("the request shown", () -> shows(settings.getWindow().getDecorView(), settings.getString(R.string.send_sync_request)));
        String[] title = new String[1];
        await("the server's title back", () -> {
            FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").get().addOnSuccessListener(snapshot -> title[0] = snapshot.getString("title"));
            // Polls until the server has written its own title, "Member handbook", over "Old
            // title".
            return "Member handbook".equals(title[0]);
        });
    }

    @Test
    public void forceSyncOfflineShowsTheNoNetworkMessage() throws Exception {
        signUp("offline-sync");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline before the tap, so force sync shows the no-network message instead of sending
        // its request.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        tapOption(settings, 2);
        await("the message", () -> shows(settings.getWindow().getDecorView(), settings.getString(R.string.no_network_connection)));
    }

    @Test
    public void theDrawersAboutEntryOpensAbout() throws Exception {
        signUp("about");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerEntry(main, R.string.about);
        Intent about = started(main, AboutActivity.class);
        Activity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(screen.getString(R.string.about), screen.getTitle().toString());
        // The version line is the about_version resource with "1.23.0" formatted into it.
        assertEquals(screen.getString(R.string.about_version, "1.23.0"),
                ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
    }
}
