/* Stand-in for Firebase Cloud Messaging (no registry serves com.google.firebase): only lets the app's code run; a message is made from the extras of an intent delivered to FirebaseMessagingService. */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/** A push message: where it came from (a topic is "/topics/<name>"), a data map and an optional notification. */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    /** From the extras: "from"; a notification when "gcm.notification.body" came (and its title); the rest is data. */
    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.")) {
                data.put(key, extras.getString(key));
            }
        }
        notification = extras.containsKey("gcm.notification.body")
                ? new Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"))
                : null;
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message carries no notification. */
    @Nullable
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }
}
