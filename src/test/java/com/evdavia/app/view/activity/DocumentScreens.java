package com.evdavia.app.view.activity;

import static com.evdavia.app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdavia.app.event.GetProfileEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.model.Profile;
import com.evdavia.app.network.request.ProfileGetRequest;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.service.RemoveFilesService;
import com.evdavia.app.view.util.ViewHelper;
import com.google.firebase.firestore.DocumentSnapshot;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the document screen tests share: a captured document, the intent a list sends, clicks in the popup menu. */
final class DocumentScreens {

    private DocumentScreens() {
    }

    /** The signed-in user's Firestore record of the document. */
    static DocumentSnapshot stored(String code) throws InterruptedException {
        final DocumentSnapshot[] snapshot = new DocumentSnapshot[1];
        FirebaseFacade.getEvdaviaDocumentRef(code).get().addOnSuccessListener(s -> snapshot[0] = s);
        await("the Firestore read of " + code, () -> snapshot[0] != null);
        return snapshot[0];
    }

    /** Collects the profiles the app fetches. */
    public static class Profiles {
        final List<GetProfileEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(GetProfileEvent event) {
            events.add(event);
        }
    }

    /** Fetches the signed-in user's profile (v2) as the main screen does at its start; it is then also in Firestore. */
    static Profile fetchProfile() throws InterruptedException {
        Profiles profiles = new Profiles();
        EventBus.getDefault().register(profiles);
        try {
            new ProfileGetRequest().execute();
            await("the profile", () -> !profiles.events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(profiles);
        }
        return profiles.events.get(0).profile;
    }

    /** Whether the Firestore record holds the value in the field (with a null value: whether the record is gone). */
    static boolean storedField(String code, String field, Object value) {
        try {
            return value == null ? !stored(code).exists() : value.equals(stored(code).get(field));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The last service started must be RemoveFilesService, removing only this file. */
    static void assertRemovesOnly(String fileName) {
        Intent removal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemoveFilesService.class.getName(), removal.getComponent().getClassName());
        assertEquals(fileName, removal.getStringExtra("EVDAVIA_DOCUMENT_FILE"));
    }

    /** Captures the document for the signed-in user, as a scan does, and waits for it in Firestore. */
    static EvdaviaDocument capture(String code) throws Exception {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> payload = new HashMap<>();
        payload.put("code", code);
        new NotifyEventHub("NC", payload, true, true, scanner).execute();
        final DocumentSnapshot[] snapshot = new DocumentSnapshot[1];
        await(code + " in the user's documents", () -> {
            FirebaseFacade.getEvdaviaDocumentRef(code).get().addOnSuccessListener(s -> snapshot[0] = s);
            shadowOf(Looper.getMainLooper()).idle();
            return snapshot[0] != null && snapshot[0].exists();
        });
        return snapshot[0].toObject(EvdaviaDocument.class);
    }

    /** The intent a list sends when the document is tapped. */
    static Intent openIntent(EvdaviaDocument document) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ViewHelper.showDocument(list, document);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Waits as await does, letting the clock run so the screens' delayed steps (a download starts 300 ms after its overlay) run too. */
    static void awaitRunning(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Clicks the view of a toolbar action. */
    static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(id);
        assertNotNull("no view for the action", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the "more" popup of a document screen and clicks the row of the item. */
    static void clickMore(Activity activity, int itemId) throws Exception {
        click(activity, com.evdavia.app.R.id.action_more);
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        String[] names = ReflectionHelpers.callInstanceMethod(windows, "getViewRootNames");
        for (int n = names.length - 1; n >= 0; n--) {
            View root = ReflectionHelpers.callInstanceMethod(windows, "getRootView", ClassParameter.from(String.class, names[n]));
            ListView list = (ListView) find(root, view -> view instanceof ListView);
            if (list == null) continue;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof android.view.MenuItem
                        && ((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("the item is not in the popup");
    }

    /** The first view under root (itself included) that passes the test. */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
