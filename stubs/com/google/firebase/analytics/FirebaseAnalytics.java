/* Stand-in for Firebase Analytics (no registry serves com.google.firebase): only lets the app's code run; each event and user property is written to the log. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

/** Sends nothing anywhere: events, the user id and user properties go to the log (tag "FirebaseAnalytics"). */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, @Nullable Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                text.append(first ? "" : ", ").append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        Log.i(TAG, text.append('}').toString());
    }

    public void setUserId(@Nullable String id) {
        Log.i(TAG, "user id " + id);
    }

    public void setUserProperty(String name, @Nullable String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
