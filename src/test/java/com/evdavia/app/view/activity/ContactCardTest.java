/*
 * Robolectric tests that drive the contact card from end to end. A user is signed up through
 * TestSupport, and MainActivity's bottom-bar contact action produces an intent for
 * ContactActivity. That intent is replayed through an ActivityController so each lifecycle step
 * can be driven one at a time. Helpers wait on real server and Firestore answers with await, and
 * drain the main looper where the activities post work. EditContactActivity is opened from the
 * card's edit item, and its saves are checked both on the server (through ProfileGetRequest and
 * EventBus) and on the Firestore profile document.
 */
package com.evdavia.app.view.activity;

import static com.evdavia.app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.TestSupport;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.event.GetProfileEvent;
import com.evdavia.app.model.Profile;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.ProfileGetRequest;
import com.evdavia.app.network.request.UserSignUpRequest;
import com.google.firebase.firestore.DocumentSnapshot;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The contact card reached from MainActivity's "My contact": the card, its editor and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

    /** Starts MainActivity as a signed-in user, taps "My contact" in the bottom bar; returns the activity. */
    private static MainActivity tapMyContact() {
        // setup() runs create, start and resume, so the bottom bar exists and can take the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_contact).performClick();
        // Idling runs the work the click posted, so the started intents are recorded before
        // startedCard reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The intent that opened the contact card, if MainActivity started one (it also asks for permissions). */
    private static Intent startedCard(MainActivity main) {
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so skipped
        // intents are consumed and the loop ends with null once the queue is empty.
        for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null; intent = shadowOf(main).getNextStartedActivity()) {
            // Intents with no explicit component are skipped; the null check keeps getClassName
            // from being called on them.
            if (intent.getComponent() != null && ContactActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the card the way "My contact" does and waits for the server's profile and the QR image. */
    private static ActivityController<ContactActivity> openCard() throws InterruptedException {
        Intent intent = startedCard(tapMyContact());
        assertNotNull(intent);
        // Building with the captured intent gives the card the same extras MainActivity set.
        ActivityController<ContactActivity> card = Robolectric.buildActivity(ContactActivity.class, intent).setup();
        ContactActivity activity = card.get();
        // Loading counts as done only once at least 18 rows exist and documentURI is set; the
        // badge checks read index 18, one past these rows.
        await("the profile rows", () -> activity.profileListView.getAdapter() != null
                && activity.profileListView.getAdapter().getCount() >= 18 && activity.documentURI != null);
        await("the QR code image", () -> activity.qrcodeImageView.getDrawable() != null);
        return card;
    }

    /**
     * Inflates the row fresh with a null convertView, so the list need not be laid out for its
     * value to be read.
     */
    private static String value(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_value)).getText().toString();
    }

    /**
     * The success listener publishes the snapshot through the AtomicReference, and await polls it
     * until it is set.
     */
    private static DocumentSnapshot profileSnapshot() throws InterruptedException {
        AtomicReference<DocumentSnapshot> snapshot = new AtomicReference<>();
        FirebaseFacade.getProfileDocumentRef().get().addOnSuccessListener(snapshot::set);
        await("the Firestore profile", () -> snapshot.get() != null);
        return snapshot.get();
    }

    @Test
    public void myContactShowsTheServerProfileInLabelOrderWithQrCodeAndBadges() throws Exception {
        // signUp returns the address it used, which the first row must show.
        String email = TestSupport.signUp("card");
        // The badge is added before the card opens, so the card's first server answer already
        // lists it.
        TestSupport.serverAdds("EVBDG01");
        ActivityController<ContactActivity> card = openCard();
        ContactActivity activity = card.get();
        ListView list = activity.profileListView;

        // Comparing row 0's label with the first entry of the resource array checks that rows
        // follow the array's order.
        String[] labels = activity.getResources().getStringArray(R.array.contact_labels);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(labels[0], ((TextView) first.findViewById(R.id.text_label)).getText().toString());
        assertEquals(email, value(list, 0));
        // the QR image's URL came from the media request and was kept on the Firestore profile
        String qrCodeUrl = profileSnapshot().getString("qrcode_url");
        // Only the suffix is compared, so any host and path prefix pass; the file name must be
        // documentURI plus ".png".
        assertTrue(qrCodeUrl, qrCodeUrl.endsWith("/media/qrcodes/" + activity.documentURI + ".png"));

        // the badge document the account holds shows as the last row
        assertEquals("Chapter member 2026", onlyBadge(list));
    }

    /** The title of the one badge in the card's last row. */
    private static String onlyBadge(ListView list) {
        // The row at position 18 holds the badges' RecyclerView.
        View badges = list.getAdapter().getView(18, null, list);
        RecyclerView recycler = badges.findViewById(R.id.rv_badges);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 200);
        // Requiring exactly one item makes child 0 the only badge.
        assertEquals(1, recycler.getAdapter().getItemCount());
        return ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_badge)).getText().toString();
    }

    @Test
    public void theQrCodeStaysWhenTheStoredProfileHasNoQrCodeUrl() throws Exception {
        TestSupport.signUp("qrcode");
        ActivityController<ContactActivity> card = openCard();
        // Blanks the stored URL, so the next Firestore read returns a profile whose qrcode_url is
        // empty.
        FirebaseFacade.getProfileDocumentRef().update("qrcode_url", "");

        // Pausing and then resuming runs onResume again, which issues that read.
        card.pause().resume();

        // Each task on the main thread in turn, the Firestore read's answer among them.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The drawable is checked after every single task rather than once at the end, so an image
        // cleared and later set again still fails the test.
        while (!main.isIdle()) {
            main.runOneTask();
            assertNotNull(card.get().qrcodeImageView.getDrawable());
        }
    }

    @Test
    public void aBadgeTheServerJustListedStaysWhenTheFirestoreReadFromOnResumeAnswersAfterIt() throws Exception {
        TestSupport.signUp("fresh");
        // The first card runs a full load and is then torn down; the second tap yields a new
        // intent for the card under test.
        openCard().pause().stop().destroy();
        Intent intent = startedCard(tapMyContact());
        // The badge is added only after that first load, so only the second card's server request
        // can list it.
        TestSupport.serverAdds("EVBDG01");
        // Only create() runs here, so onCreate's server request is sent before any onResume.
        ActivityController<ContactActivity> card = Robolectric.buildActivity(ContactActivity.class, intent).create();
        // the server's answer to onCreate's request reaches the main looper before onResume reads Firestore
        Thread.sleep(1000);
        // The remaining lifecycle steps run here; onResume's Firestore read answers after the
        // server's list has already arrived.
        card.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = card.get().profileListView;
        // 19 is the 18 profile rows plus the badge row.
        assertEquals(19, list.getAdapter().getCount());
        assertEquals("Chapter member 2026", onlyBadge(list));
    }

    @Test
    public void anAnonymousUserIsToldToSignInAndAUserWithoutV2TokenSeesTheTokenDialog() throws Exception {
        // The subscriber collects authentication events, so the anonymous sign-up can be awaited.
        TestSupport.Authentications subscriber = new TestSupport.Authentications();
        EventBus.getDefault().register(subscriber);
        // The random UUID prefix keeps each run's address distinct, and the suffix comes from the
        // app's own resource.
        String anonymous = UUID.randomUUID() + RuntimeEnvironment.getApplication().getString(R.string.anonymous_account_email);
        new UserSignUpRequest(anonymous, TestSupport.PASSWORD).execute();
        await("the anonymous sign-up", () -> !subscriber.events.isEmpty());
        // Unregistered right after use, so later posts in this process do not reach it.
        EventBus.getDefault().unregister(subscriber);

        MainActivity main = tapMyContact();
        // A missing card intent together with the toast shows that the account was refused.
        assertNull(startedCard(main));
        assertEquals(main.getString(R.string.need_account_message), ShadowToast.getTextOfLatestToast());

        // a user stored before v2 tokens existed
        SharedPreferences prefs = main.getSharedPreferences("EvdaviaAuthPrefsFile", 0);
        // commit() writes synchronously, so the next tap already sees a user without the v2 token.
        prefs.edit().remove(User.API_TOKEN_KEY_V2).commit();
        main = tapMyContact();
        assertNull(startedCard(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // texts gathers every text in the dialog's view tree, so the message is found without
        // knowing its view id.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.dialog_token_v2_message)));
    }

    @Test
    public void editRejectsInvalidInputThenSavesToServerAndFirestoreAndTheCardAndEditorShowIt() throws Exception {
        TestSupport.signUp("edit");
        ActivityController<ContactActivity> card = openCard();
        EditContactActivity edit = openEditor(card.get());

        // Each of these three values fails its own field's check: a short number, a site with no
        // scheme and an address with no domain.
        edit.phoneTextView.setText("98765");
        edit.websiteTextView.setText("acme.example");
        edit.otherEmailTextView.setText("ana@");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(edit.getString(R.string.phone_invalid), edit.phoneTextView.getError().toString());
        assertEquals(edit.getString(R.string.website_invalid), edit.websiteTextView.getError().toString());
        assertEquals(edit.getString(R.string.email_invalid), edit.otherEmailTextView.getError().toString());
        // Five simulated seconds let any delayed finish run; the editor must still be open
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(edit.isFinishing());

        edit.fullNameTextView.setText("Ana Souza");
        edit.phoneTextView.setText("+55 11 98765-4321");
        edit.websiteTextView.setText("https://acme.example");
        edit.otherEmailTextView.setText("ana@acme.example");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertNull(edit.phoneTextView.getError());
        // The server's copy is polled by name because the save reaches it asynchronously.
        assertEquals("+55 11 98765-4321", serverProfileNamed("Ana Souza").getCellPhone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(edit.isFinishing());
        assertEquals("https://acme.example", profileSnapshot().getString("website"));

        // Resuming makes the card reload, so row 1 shows the new name and row 2 the new phone.
        card.pause().resume();
        ListView list = card.get().profileListView;
        await("the new name on the card", () -> "Ana Souza".equals(value(list, 1)));
        assertEquals("+55 11 98765-4321", value(list, 2));
        EditContactActivity again = openEditor(card.get());
        // The editor fills its fields from Firestore asynchronously, hence the wait.
        await("the fields from Firestore", () -> "Ana Souza".equals(again.fullNameTextView.getText().toString()));
        assertEquals("ana@acme.example", again.otherEmailTextView.getText().toString());
    }

    @Test
    public void withNoStoredContactYetTheEditorOpensAndSavesNothing() throws Exception {
        TestSupport.signUp("first");
        // No card was opened, so no contact is stored yet for this user.
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        edit.fullNameTextView.setText("Ana Souza");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The profile document still does not exist and the editor stays open, so the save wrote
        // nothing.
        assertFalse(profileSnapshot().exists());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void savingBeforeTheStoredContactHasLoadedLeavesItAsItWas() throws Exception {
        String email = TestSupport.signUp("early");
        // fetchProfile stores the profile before the editor opens, so there is a stored contact to
        // keep.
        DocumentScreens.fetchProfile();
        // The looper is not idled after resume, so the editor's stored contact has not been
        // delivered when save is clicked.
        ActivityController<EditContactActivity> edit = Robolectric.buildActivity(EditContactActivity.class).create().start().resume();

        shadowOf(edit.get()).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The stored email is unchanged, so the early save was not applied.
        assertEquals(email, profileSnapshot().getString("email"));
        assertFalse(edit.get().isFinishing());
    }

    private static EditContactActivity openEditor(ContactActivity card) {
        shadowOf(card).clickMenuItem(R.id.action_edit);
        // The edit item must start an intent aimed at EditContactActivity.
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), intent.getComponent().getClassName());
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
        // Idling runs the work the editor posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    public static class Profiles {
        final List<GetProfileEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(GetProfileEvent event) {
            events.add(event);
        }
    }

    /** Asks the server for the profile through the app's own request until it carries that name. */
    private static Profile serverProfileNamed(String name) throws InterruptedException {
        Profiles profiles = new Profiles();
        EventBus.getDefault().register(profiles);
        try {
            // Up to 20 attempts with 100 ms between them, each one also waiting for its own
            // answer.
            for (int attempt = 0; attempt < 20; attempt++) {
                // Clearing first makes get(0) this attempt's answer, not an older one.
                profiles.events.clear();
                new ProfileGetRequest().execute();
                await("the server's profile", () -> !profiles.events.isEmpty());
                Profile profile = profiles.events.get(0).profile;
                if (name.equals(profile.getFullName())) return profile;
                Thread.sleep(100);
            }
        } finally {
            // Unregistering in finally also covers the case where await throws.
            EventBus.getDefault().unregister(profiles);
        }
        // Reached only when none of the 20 answers carried the name.
        throw new AssertionError("the server never had the name " + name);
    }

    @Test
    public void shareSendsTheCardLinkUnderTheEmailOfAUserWithNoName() throws Exception {
        String email = TestSupport.signUp("share");
        ContactActivity card = openCard().get();
        card.findViewById(R.id.image_share).performClick();
        // Runs ButterKnife's re-enabling of clicks, which later tests in this process need.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is checked directly as the send intent, with no chooser wrapper.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.getAction());
        assertEquals("text/plain", chooser.getType());
        // A user with no name is shared under the email, so the text starts with it and ends with
        // the link built from documentURI.
        assertTrue(chooser.getStringExtra(Intent.EXTRA_TEXT).startsWith(email));
        assertTrue(chooser.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://share.example/" + card.documentURI));
    }

    /**
     * Depth-first walk that appends each TextView's text and a newline, recursing into every
     * ViewGroup's children.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
