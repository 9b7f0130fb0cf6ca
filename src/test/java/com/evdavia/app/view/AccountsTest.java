/*
 * Exercises each account flow by building the app's activities under Robolectric, clicking their
 * views, and then polling with TestSupport.await until the asynchronous answer shows in the UI, in
 * User's stored data or in a started intent. Tests get their starting state either from
 * TestSupport.signUp or from EvdaviaBackend.start followed by User.clearData. Shared helpers
 * follow the app from screen to screen: startedActivity and mainScreenOf take the intent a screen
 * started and build the target activity with it, runStartedService runs a queued service by hand,
 * and texts flattens the visible view tree into one string for contains checks. Facebook and
 * Google sign-in are finished by feeding in SDK results and Graph responses that the test builds
 * itself.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.PASSWORD;
import static com.evdavia.app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.TestSupport;
import com.evdavia.app.event.GetUserDataEvent;
import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.network.request.UserSignInRequest;
import com.evdavia.app.service.RemoveFilesService;
import com.evdavia.app.service.SyncUserDocumentsService;
import com.evdavia.app.view.activity.ChangePasswordActivity;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.activity.SettingsActivity;
import com.evdavia.app.view.activity.SignInActivity;
import com.evdavia.app.view.fragment.SignInOptionsFragment;
import com.evdavia.backend.EvdaviaBackend;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import se.emilsjolander.sprinkles.Query;

/** The account jobs (sign-in, sign-up, log-out, password, suspension), from the launcher on, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * ButterKnife's click debounce is process-wide: a click in an earlier test leaves it closed when
     * that test's looper ends before the post that reopens it runs.
     */
    @Before
    public void reopenTheClickDebounce() {
        // This runs before every test, so a test's clicks never depend on whether the test before
        // it idled the looper at its end.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void startedFreshTheLauncherShowsTheSignInOptions() {
        // Without a stored user the launcher stays on its options; the next test shows that a
        // stored user makes it forward to MainActivity instead.
        User.clearData();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains(activity.getString(R.string.sign_in_with_email)));
        assertTrue(shown, shown.contains(activity.getString(R.string.login_without_account)));
        // No started activity means the launcher did not forward anywhere.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withAStoredUserTheLauncherOpensMainActivityWithTheUsersRecentDocuments() throws Exception {
        // signUp leaves a stored user behind, and that is what makes the launcher forward to
        // MainActivity.
        TestSupport.signUp("start");
        // NotifyEventHub is given a plain activity as its host. The notification with code EVPDF01
        // is what the test expects to put the document shown as Member handbook into Recent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> payload = new HashMap<>();
        payload.put("code", "EVPDF01");
        new NotifyEventHub("NC", payload, true, true, host).execute();

        SignInActivity launcher = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The launcher forwards during setup, so the intent is already queued when it is read
        // here.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // The documents load asynchronously, so the test polls instead of checking once.
        await("the document in Recent", () -> texts(main.getWindow().getDecorView()).contains("Member handbook"));
        assertEquals(main.getString(R.string.recent), main.getTitle().toString());
    }

    @Test
    public void anEmptyRecentListShowsItsEmptyMessageOnceTheUsersDocumentsAreSynced() throws Exception {
        TestSupport.signUp("empty");
        SignInActivity launcher = Robolectric.buildActivity(SignInActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedActivity(launcher, MainActivity.class)).setup().get();
        // This lets 500 ms of main-looper time pass first. The message must still be absent then,
        // which shows it does not appear on start but only after the sync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String empty = main.getString(R.string.recent_no_items);
        assertFalse(texts(main.getWindow().getDecorView()).contains(empty));

        // Robolectric only queues started services. Running the sync service MainActivity started
        // is what produces the empty list.
        runStartedService(main, SyncUserDocumentsService.class);

        await("the empty message", () -> texts(main.getWindow().getDecorView()).contains(empty));
    }

    @Test
    public void emailSignInStoresTheTokensAndOpensMainActivity() throws Exception {
        String email = TestSupport.signUp("mail");
        // Clearing after signUp means the tokens checked below can only have been stored by this
        // e-mail sign-in.
        User.clearData();
        SignInActivity activity = openEmailSignIn(email, PASSWORD);

        mainScreenOf(activity);
        assertEquals(email, User.getData(User.EMAIL_KEY));
        assertTrue(User.isSigned());
        assertNotNull(User.getData(User.API_TOKEN_KEY_V2));
    }

    @Test
    public void anEmailSignInAnsweredWhileTheAppIsAwayGoesOnWhenItReturns() throws Exception {
        String email = TestSupport.signUp("away");
        User.clearData();
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        typeAndSignIn(controller.get(), email, PASSWORD);

        // The activity is paused and stopped while the request is in flight. The answer arrives
        // while it is stopped, and after restart it must still hand on to MainActivity.
        controller.pause().stop();
        await("the answer, while away", User::isSigned);
        controller.restart().resume();
        mainScreenOf(controller.get());
    }

    @Test
    public void anInvalidEmailShowsTheFieldErrorAndSendsNothing() {
        User.clearData();
        SignInActivity activity = openEmailSignIn("not-an-email", PASSWORD);

        // Validation sets the field error synchronously on the press, so no wait is needed.
        assertEquals(activity.getString(R.string.email_invalid), ((EditText) activity.findViewById(R.id.email)).getError());
        // Neither a started service nor a showing progress dialog means the press sent no request.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aDotlessDomainIsRefusedAndAMixedCaseEmailIsSent() throws Exception {
        // No signUp precedes this test, so the backend is started here.
        EvdaviaBackend.start();
        User.clearData();
        SignInActivity activity = openEmailSignIn("someone@examplecom", PASSWORD);
        EditText email = activity.findViewById(R.id.email);
        assertEquals(activity.getString(R.string.email_invalid), email.getError());

        // This idle runs the post that reopens ButterKnife's click debounce after the last press,
        // so the next click is not swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        // The fresh address is unknown to the server, so reaching the sign-up screen shows the
        // mixed-case address was sent and not refused locally.
        email.setText(TestSupport.newEmail("Mixed.Case"));
        activity.findViewById(R.id.sign_in).performClick();
        // The confirm_email field exists only once the sign-up form is shown.
        await("the sign-up screen", () -> activity.findViewById(R.id.confirm_email) != null);
    }

    @Test
    public void aWrongPasswordShowsInvalidCredentials() throws Exception {
        String email = TestSupport.signUp("wrong");
        User.clearData();
        // The password differs from the one signUp registered, so the server refuses it.
        SignInActivity activity = openEmailSignIn(email, "not-" + PASSWORD);

        EditText password = activity.findViewById(R.id.password);
        // The error is set only after the server's answer arrives, so the test polls for it.
        await("the server's 401", () -> password.getError() != null);
        assertEquals(activity.getString(R.string.invalid_credentials), password.getError());
        assertFalse(User.isSigned());
        // Nothing was started, so the launcher stays on the sign-in form.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownEmailOpensSignUpWhichCreatesTheAccountAndSignsIn() throws Exception {
        EvdaviaBackend.start();
        User.clearData();
        // newEmail gives an address that is not registered yet, so the sign-in attempt is routed
        // to sign-up.
        String email = TestSupport.newEmail("new");
        SignInActivity activity = openEmailSignIn(email, PASSWORD);

        await("the sign-up screen", () -> activity.findViewById(R.id.confirm_email) != null);
        // The sign-up form is prefilled with the address typed on the sign-in form.
        assertEquals(email, ((EditText) activity.findViewById(R.id.confirm_email)).getText().toString());
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(PASSWORD);
        // The confirm_password field is filled just above with the same password, so only the
        // server's answer decides what happens next.
        activity.findViewById(R.id.sign_up).performClick();

        mainScreenOf(activity);
        assertEquals(email, User.getData(User.EMAIL_KEY));
        assertTrue(User.isSigned());
    }

    @Test
    public void signUpRefusesAConfirmationThatDoesNotMatchOnEveryPress() throws Exception {
        EvdaviaBackend.start();
        User.clearData();
        SignInActivity activity = openEmailSignIn(TestSupport.newEmail("typo"), PASSWORD);
        await("the sign-up screen", () -> activity.findViewById(R.id.confirm_email) != null);
        EditText confirm = activity.findViewById(R.id.confirm_email);
        // A second fresh address guarantees the confirmation differs from the typed e-mail.
        confirm.setText(TestSupport.newEmail("other"));
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(PASSWORD);

        // There are two presses with an idle between them, so the debounce is reopened and the
        // second press really runs. The error must hold on the repeated press as well.
        activity.findViewById(R.id.sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sign_up).performClick();
        assertEquals(activity.getString(R.string.email_not_matches), confirm.getError());
        // Runs ButterKnife's re-enabling of clicks, which later tests in this process need.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAnAccountTheGeneratedAccountSignsInAndSettingsAndContactRefuse() throws Exception {
        EvdaviaBackend.start();
        User.clearData();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        // This creates an account without typed credentials, and the sign-in uses that account.
        activity.findViewById(R.id.login_without_account).performClick();

        MainActivity main = mainScreenOf(activity);
        String email = User.getData(User.EMAIL_KEY);
        // The generated address ends with the anonymous_account_email resource, whatever comes
        // before it.
        assertTrue(email, email.endsWith(activity.getString(R.string.anonymous_account_email)));
        assertTrue(User.isSigned());
        String refusal = main.getString(R.string.need_account_message);
        // This drains every intent MainActivity queued on start. Otherwise the null checks below
        // would see those intents and not the absence of a settings or contact screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests of MainActivity's start
        }
        selectDrawerEntry(main, R.string.settings);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The reset makes the second check prove that a new toast was shown, not that the first
        // one is still the latest.
        ShadowToast.reset();
        selectDrawerEntry(main, R.string.my_contact);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facebookSignInThroughTheSdkOpensMainActivityAndSoDoesTheNextWithANewToken() throws Exception {
        // The SDK's background work (its Graph requests) is held: the test hands in the /me answer.
        FacebookSdk.setExecutor(command -> { });
        EvdaviaBackend.start();
        // nanoTime makes the Facebook id new on each run, so the first sign-in reaches the server
        // as an unseen profile.
        String id = "fb-" + System.nanoTime();

        MainActivity main = mainScreenOf(signInWithFacebook(id, "token-1-" + id));
        assertEquals(id + "@example.com", User.getData(User.EMAIL_KEY));
        // The link is read back from the server's profile, which may be updated after MainActivity
        // opens, so the test polls.
        await("the Facebook id linked", () -> id.equals(linkedFacebookId()));
        // This drains MainActivity's start intents so they are not read as part of the second
        // sign-in.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests of MainActivity's start
        }

        // This uses the same id with a different token. logInToFacebook clears the stored user
        // first, so this is a fresh sign-in of the already linked profile.
        mainScreenOf(signInWithFacebook(id, "token-2-" + id));
        assertTrue(User.isSigned());
    }

    @Test
    public void aFacebookProfileRequestInErrorHandsTheOptionsBack() throws Exception {
        FacebookSdk.setExecutor(command -> { });
        String id = "fb-" + System.nanoTime();
        SignInActivity activity = logInToFacebook(id, "token-" + id);
        // The progress dialog opened by the Facebook flow is still showing while /me has no
        // answer.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // GraphResponse has no public constructor for an error response, so the test reaches it
        // through reflection.
        Constructor<GraphResponse> failed = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, FacebookRequestError.class);
        failed.setAccessible(true);
        // The test calls the fragment's Graph callback directly, with a null user object and a 500
        // error, as the held SDK request would have.
        options(activity).onCompleted(null, failed.newInstance(null, null, new FacebookRequestError(500, "OAuthException", "unavailable")));
        // Handing the options back means closing the progress dialog and re-enabling the Facebook
        // button.
        assertFalse(progress.isShowing());
        assertTrue(activity.findViewById(R.id.sign_in_facebook).isEnabled());
        // The user closes the message; the looper runs ButterKnife's re-enabling of clicks, which later tests need.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googleSignInHandsTheAccountsIdAndTokenToTheServerAndOpensMainActivity() throws Exception {
        EvdaviaBackend.start();
        User.clearData();
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();

        // The Google button starts Google's sign-in activity, and the test answers for it.
        activity.findViewById(R.id.sign_in_google).performClick();

        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        String id = "g-" + System.nanoTime();
        // zaa is called with this JSON text and gives the account that is returned. The id,
        // tokenId and email values are what the test later expects the app to use.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("tokenId", "token-" + id)
                .put("email", id + "@example.com").put("expirationTime", "4102444800").put("obfuscatedIdentifier", id)
                .put("grantedScopes", new JSONArray()).toString());
        // The result is delivered between pause and resume, in the order Android uses when an
        // activity returns a result.
        controller.pause();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        controller.resume();

        mainScreenOf(activity);
        assertEquals(id + "@example.com", User.getData(User.EMAIL_KEY));
        assertTrue(User.isSigned());
    }

    @Test
    public void logOutClearsTheUserRemovesTheLocalDataAndReturnsToTheSignInOptions() throws Exception {
        TestSupport.signUp("logout");
        // A file in the app's docs directory and a saved document with the same code are the local
        // data that log-out must remove.
        File file = new File(RuntimeEnvironment.getApplication().getDir("docs", Context.MODE_PRIVATE), "LOGOUT.pdf");
        assertTrue(file.createNewFile());
        EvdaviaDocument local = new EvdaviaDocument();
        local.code = "LOGOUT";
        local.save();
        // signUp left a stored user, so MainActivity can be built directly without going through
        // the launcher.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        selectDrawerEntry(main, R.string.logout);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirmation.getWindow().getDecorView()).contains(main.getString(R.string.dialog_logout_message)));
        confirmation.findViewById(R.id.alert_positive_button).performClick();
        // This lets 200 ms of main-looper time pass so the work posted by the confirmation can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(User.isSigned());
        assertNull(User.getData(User.EMAIL_KEY));
        // The file and the row are removed by the service log-out starts, which the test must run
        // by hand.
        runStartedService(main, RemoveFilesService.class);
        // The removal runs asynchronously. Query.one gives null once no document with the code
        // LOGOUT is left.
        await("the local data removed", () -> !file.exists()
                && Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, "LOGOUT").get() == null);
        assertTrue(main.isFinishing());
        // The intent MainActivity started for the sign-in screen is used to build it, and it must
        // show the options again.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, startedActivity(main, SignInActivity.class)).setup().get();
        assertTrue(texts(signIn.getWindow().getDecorView()).contains(signIn.getString(R.string.sign_in_with_email)));
    }

    @Test
    public void changePasswordFromSettingsMakesTheNextSignInNeedTheNewPassword() throws Exception {
        String email = TestSupport.signUp("password");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectDrawerEntry(main, R.string.settings);
        // Each screen is built from the intent the previous screen started, following the path a
        // user takes.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, startedActivity(main, SettingsActivity.class)).setup().get();
        clickRow(settings.findViewById(R.id.options), settings.getString(R.string.change_my_password));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                startedActivity(settings, ChangePasswordActivity.class)).setup().get();

        typeAndChange(change, PASSWORD, "new-" + PASSWORD);

        await("the change", change::isFinishing);
        assertEquals(change.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        // Both checks go through the app's own sign-in request: the old password must now fail and
        // the new one succeed.
        assertFalse(signIn(email, PASSWORD).isSuccess);
        assertTrue(signIn(email, "new-" + PASSWORD).isSuccess);
    }

    @Test
    public void aWrongCurrentPasswordShowsTheCodesMessage() throws Exception {
        TestSupport.signUp("badcurrent");
        // signUp left a stored user, so the change screen is opened directly.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        typeAndChange(change, "not-" + PASSWORD, "new-" + PASSWORD);

        EditText current = change.findViewById(R.id.current_password);
        await("the server's answer", () -> current.getError() != null);
        // current_password_invalid is the message shown for the server's answer to a wrong current
        // password.
        assertEquals(change.getString(R.string.current_password_invalid), current.getError().toString());
        assertFalse(change.isFinishing());
    }

    @Test
    public void aPasswordChangeThatCannotReachTheServerShowsTheNoNetworkMessage() throws Exception {
        TestSupport.signUp("unreachable");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The backend is stopped only after setup, so only the change request fails. The finally
        // block restarts it even when the wait fails, because later tests need it.
        EvdaviaBackend.stop();
        try {
            typeAndChange(change, PASSWORD, "new-" + PASSWORD);
            await("the failure", () -> change.getString(R.string.no_network_connection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            EvdaviaBackend.start();
        }
        // After the failure the button is enabled again and the screen stays open for another try.
        assertTrue(change.findViewById(R.id.change_password).isEnabled());
        assertFalse(change.isFinishing());
    }

    /**
     * The confirmation always equals the new password, so only the current password decides the
     * outcome.
     */
    private static void typeAndChange(ChangePasswordActivity change, String current, String next) {
        ((EditText) change.findViewById(R.id.current_password)).setText(current);
        ((EditText) change.findViewById(R.id.new_password)).setText(next);
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText(next);
        change.findViewById(R.id.change_password).performClick();
    }

    /** Signs in through the app's request, and returns the answer. */
    private static UserAuthenticationEvent signIn(String email, String password) throws InterruptedException {
        // The subscriber collects the UserAuthenticationEvent that the request posts on the
        // default bus.
        TestSupport.Authentications answers = new TestSupport.Authentications();
        EventBus.getDefault().register(answers);
        try {
            // The request is sent from the test thread, and its answer comes back as an event.
            new UserSignInRequest(email, password).execute();
            await("the sign-in", () -> !answers.events.isEmpty());
            // The first collected event is the answer to this request.
            return answers.events.get(0);
        } finally {
            // Unregistering in finally keeps a failed wait from leaving the subscriber collecting
            // events in later tests.
            EventBus.getDefault().unregister(answers);
        }
    }

    @Test
    public void aSuspendedAccountIsToldSoAndLoggedOut() throws Exception {
        TestSupport.signUp("suspended");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The profile answer as GetUserProfileResponse posts it for an account in state "sus".
        EventBus.getDefault().post(new GetUserDataEvent(true, "sus"));
        // The idle lets the main-looper work that the posted event caused run before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains(main.getString(R.string.suspended_user_account)));
        notice.findViewById(R.id.btn_close).performClick();
        assertFalse(User.isSigned());
        assertTrue(main.isFinishing());
        // startedActivity throws when no SignInActivity intent was queued, so this call is itself
        // the check.
        startedActivity(main, SignInActivity.class);
    }

    /** The next intent the activity started for the given screen (MainActivity also asks for permissions). */
    private static Intent startedActivity(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes each intent it returns, so non-matching intents are
        // dropped. Intents with no component, such as MainActivity's permission requests, are
        // skipped.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // This is reached when the queue runs out before a match.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** Runs, as Android would, the given service that the activity started. */
    private static void runStartedService(Activity activity, Class<? extends Service> service) {
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                // This creates the service and delivers the intent with flags 0 and start id 1. It
                // returns after the first match, and services queued before it are dropped.
                Robolectric.buildService(service, next).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Waits for the sign-in screen to hand on, and starts MainActivity with the intent it sent. */
    private static MainActivity mainScreenOf(Activity signIn) throws InterruptedException {
        // The peek leaves the intent queued, and the get below takes it.
        await("MainActivity", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen must close itself once it hands on.
        assertTrue(signIn.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Clicks the navigation drawer's row with the given title. */
    private static void selectDrawerEntry(MainActivity main, int title) {
        // The drawer fragment's root view is its list of entries.
        clickRow((ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView(), main.getString(title));
    }

    /** Clicks the list's row that shows the given text. */
    private static void clickRow(ListView rows, String text) {
        // Each row's view is built through the adapter with no view to reuse, so rows outside the
        // visible area are found too.
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            View view = rows.getAdapter().getView(row, null, rows);
            if (texts(view).contains(text)) {
                rows.performItemClick(view, row, rows.getAdapter().getItemId(row));
                // The idle lets the work the click posted run before the caller checks toasts or
                // intents.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Starts the launcher and taps Facebook; the SDK's login activity returns the token for the request it
     * was started with, and the Graph /me request gets its answer.
     */
    private static SignInActivity signInWithFacebook(String id, String token) throws Exception {
        SignInActivity activity = logInToFacebook(id, token);
        // This /me answer gives the id and an e-mail derived from it.
        JSONObject me = new JSONObject().put("id", id).put("name", "A Person").put("email", id + "@example.com");
        // This is the non-public constructor for a successful response, reached through
        // reflection.
        Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        answer.setAccessible(true);
        // The fragment's Graph callback is called directly, because the executor set by the tests
        // never runs the SDK's request.
        options(activity).onCompleted(me, answer.newInstance(null, null, me.toString(), me));
        return activity;
    }

    /** As signInWithFacebook, up to the Graph /me request, left unanswered. */
    private static SignInActivity logInToFacebook(String id, String token) throws Exception {
        // With no stored user the launcher shows its options and does not forward.
        User.clearData();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_facebook).performClick();
        // The Facebook button starts the SDK's FacebookActivity, and the test answers for it.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // This is the request the SDK packed into FacebookActivity's intent. The result must be
        // built for this same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email"));
        // The token grants public_profile and email and carries the given token string and user
        // id.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), id, permissions, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so reflection builds the result for the request and
        // token.
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"),
                "createTokenResult", ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, accessToken));
        // The result is handed back under the extra key the SDK reads, as if FacebookActivity had
        // finished with RESULT_OK.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        return activity;
    }

    /** The sign-in options shown by the launcher. */
    private static SignInOptionsFragment options(SignInActivity activity) {
        // The fragment in sign_in_container is cast to the options fragment, so the callers can
        // drive its Graph callback.
        return (SignInOptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sign_in_container);
    }

    /** The Facebook id the server has linked to the signed-in account. */
    private static String linkedFacebookId() {
        try {
            // The call runs synchronously on the test thread, and the first profile object's
            // facebookId is returned.
            return EvdaviaApplication.getInstance().getApiClient().getUserProfileData().execute().body().objects.get(0).facebookId;
        } catch (IOException e) {
            // Wrapping the exception in an unchecked one lets this run inside await's lambda.
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the launcher, opens the e-mail sign-in, types the values and presses "sign in". */
    private static SignInActivity openEmailSignIn(String email, String password) {
        return typeAndSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), email, password);
    }

    /** On the started launcher, opens the e-mail sign-in, types the values and presses "sign in". */
    private static SignInActivity typeAndSignIn(SignInActivity activity, String email, String password) {
        // The first press on sign_in opens the e-mail form. The idle lets the form show and
        // reopens the click debounce.
        activity.findViewById(R.id.sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // On the shown form, sign_in finds the form's submit button, and this second press sends
        // the typed values.
        activity.findViewById(R.id.sign_in).performClick();
        return activity;
    }

    /** The texts of the visible views under the given one. */
    static String texts(View view) {
        // This walks the views depth first and writes each visible TextView's text followed by a
        // newline. For example, a visible layout holding TextViews A and a gone B gives "A\n".
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            // This is a separate check, so a view that is both a TextView and a ViewGroup adds its
            // own text and then its children's texts.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
