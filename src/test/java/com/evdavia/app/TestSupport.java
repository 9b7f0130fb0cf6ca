package com.evdavia.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.network.dto.EventHubData;
import com.evdavia.app.network.request.UserSignUpRequest;
import com.evdavia.backend.EvdaviaBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting on the main looper, and a user signed up on the backend replacement. */
public final class TestSupport {
    public static final String PASSWORD = "s3cret-pass";

    private TestSupport() {
    }

    /** Collects the UserAuthenticationEvents the app posts. */
    public static class Authentications {
        public final List<UserAuthenticationEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(UserAuthenticationEvent event) {
            events.add(event);
        }
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A new e-mail address, so that each test has its own Firestore documents. */
    public static String newEmail(String prefix) {
        return prefix + "-" + System.nanoTime() + "@example.com";
    }

    /** Starts the backend replacement and signs a new user up through the app's own request; returns the e-mail. */
    public static String signUp(String prefix) throws Exception {
        EvdaviaBackend.start();
        String email = newEmail(prefix);
        Authentications subscriber = new Authentications();
        EventBus.getDefault().register(subscriber);
        try {
            new UserSignUpRequest(email, PASSWORD).execute();
            await("the sign-up", () -> !subscriber.events.isEmpty());
            assertTrue(subscriber.events.get(0).isSuccess);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        return email;
    }

    /** The server adds a catalogue document to the signed-in user's account (a capture event), writing it into Firestore. */
    public static void serverAdds(String code) throws Exception {
        EventHubData capture = new EventHubData();
        capture.action = "NC";
        capture.payload = new HashMap<>();
        capture.payload.put("code", code);
        assertTrue(EvdaviaApplication.getInstance().getApiClientV2().notifyNewCaptureEventHub(capture).execute().isSuccessful());
    }
}
