/* Stand-in for Firebase Cloud Messaging (no registry serves com.google.firebase): only lets the app's code run; messages are built locally with RemoteMessage.Builder. */
package com.google.firebase.messaging;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: where it came from (a topic is "/topics/<name>"), a data map and an optional notification. */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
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

    /** Builds a message as if received (this builder is not the real API's, which builds outgoing messages). */
    public static class Builder {
        private String from;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setNotification(@Nullable String title, @Nullable String body) {
            this.notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, data, notification);
        }
    }
}
