/*
 * Logs Firebase Analytics events through a builder: with() makes an instance, optionally bound to
 * a document, setters add parameters to one Bundle and return this, and a send method logs that
 * Bundle under an event name. Every send on an instance reuses the same Bundle, so parameters from
 * earlier setters or sends remain in later events. setUserProperties is a separate static call
 * that tags the analytics user with an id and device properties.
 */
package com.evdavia.app.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdavia.app.R;
import com.evdavia.app.model.DocumentInterface;
import com.evdavia.app.model.User;

/**
 * This class can be used to log Firebase analytics events
 * with the generic event parameters.
 */
public class FirebaseAnalyticsUtil {


    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Null when built with the context-only with(); the document send methods read it.
     */
    private DocumentInterface document;

    /**
     * Event names for sendEvent; the helpers below use CLICK_LINK, SCAN_UNRECOGNIZED_CODE and
     * EXPORT_EVENT_ACTIVITY themselves.
     */
    public static class Event {
        public static final String SHARE_DOC       = "share_doc";
        public static final String DELETE_DOC         = "delete_doc";
        public static final String CLICK_LINK     = "click_link";
        public static final String NOTIFIED_DOC      = "notified_doc";
        public static final String REQUEST_DOC = "request_doc";
        public static final String READ_DOC          = "read_doc";
        public static final String SCAN_CODE        = "scan_code";
        public static final String EXPORT_EVENT_ACTIVITY = "export_event_activity";
        public static final String SCAN_OTHERS_LINKS = "scan_others_links";
        public static final String SCAN_UNRECOGNIZED_CODE = "scan_unrecognized_code";
    }

    /**
     * Bundle keys and user property names, package-private, so callers outside this package reach
     * them only through the send helpers.
     */
    public static class Param {
        static final String ID          = "id";
        static final String NAME        = "name";
        static final String TITLE       = "title";
        static final String URL         = "url";
        static final String VERSION     = "version";
        static final String QR_CODE_TYPE = "qr-code-type";
        static final String APP_VERSION = "app_version";
        static final String TYPE        = "type";
        static final String APP_LABEL   = "applabel";
        static final String ACTIVITY_TITLE = "activity_title";
        static final String EVENT_TITLE = "event_title";
        static final String DATE = "date";
        static final String START = "start";
    }

    public static void setUserProperties(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The user id comes from User's stored data under user_id; the other properties give
        // platform, OS release, app version, screen type resource and label.
        mFirebaseAnalytics.setUserId(User.getData("user_id"));
        mFirebaseAnalytics.setUserProperty(Param.NAME, "android");
        mFirebaseAnalytics.setUserProperty(Param.VERSION, Build.VERSION.RELEASE);
        mFirebaseAnalytics.setUserProperty(Param.APP_VERSION, "1.23.0 (302)");
        mFirebaseAnalytics.setUserProperty(Param.TYPE, context.getString(R.string.screen_type));
        mFirebaseAnalytics.setUserProperty(Param.APP_LABEL, "clientlabel");
    }

    private Bundle data;

    private FirebaseAnalyticsUtil(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        data = new Bundle();
    }

    private FirebaseAnalyticsUtil(Context context, @NonNull DocumentInterface document) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        this.document = document;
        data = new Bundle();
    }

    public static FirebaseAnalyticsUtil with(Context context) {
        return new FirebaseAnalyticsUtil(context);
    }

    public static FirebaseAnalyticsUtil with(Context context, @NonNull DocumentInterface document) {
        return new FirebaseAnalyticsUtil(context, document);
    }

    /**
     * The screen name goes under the standard content-type key.
     */
    public FirebaseAnalyticsUtil setScreenName(String screenName) {
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screenName);
        return this;
    }

    public FirebaseAnalyticsUtil setId(String id) {
        data.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        return this;
    }

    public FirebaseAnalyticsUtil setName(String name) {
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        return this;
    }

    /**
     * Logs the accumulated Bundle as the standard select-content event.
     */
    public void sendAppOpen() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    public void sendSelectContent() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    /**
     * Each custom event passes through here, which logs it to Firebase and writes the Bundle
     * contents to the app log.
     */
    public void sendEvent(String event) {
        mFirebaseAnalytics.logEvent(event, data);
        Logger.info("FirebaseAnalytics event sent: " + event + " = " +
                data.toString());
    }

    /**
     * Requires the document form of with(); with the context-only form document is null and this
     * throws a NullPointerException.
     */
    public void sendDocumentEvent(String event) {
        data.putString(Param.URL, document.getURL());
        sendEvent(event);
    }

    /**
     * Adds URL, id as text through String.valueOf, and title before sending.
     */
    public void sendDocumentInfosEvent(String event) {
        data.putString(Param.URL, document.getURL());
        data.putString(Param.ID, String.valueOf(document.getId()));
        data.putString(Param.TITLE, document.getTitle());
        sendEvent(event);
    }

    /**
     * Needs no document; type and URL come from the caller and the event name is fixed.
     */
    public void sendClickLinkEvent(String type, String url) {
        data.putString(Param.URL, url);
        data.putString(Param.TYPE, type);
        sendEvent(Event.CLICK_LINK);
    }

    /**
     * Sends the document URL under the qr-code-type key, so it also needs the document form of
     * with().
     */
    public void sendUnrecognizedCode() {
        data.putString(Param.QR_CODE_TYPE, document.getURL());
        sendEvent(Event.SCAN_UNRECOGNIZED_CODE);
    }

    /**
     * Takes the model Event by its full name, since the nested Event constants class would
     * otherwise shadow it, and copies five of its fields.
     */
    public void sendCalendarEvent(com.evdavia.app.model.Event event) {
        data.putString(Param.ACTIVITY_TITLE, event.getActivityTitle());
        data.putString(Param.EVENT_TITLE, event.getTitle());
        data.putString(Param.DATE, event.getDate());
        data.putString(Param.START, event.getStart());
        data.putString(Param.URL, event.getUrl());

        sendEvent(Event.EXPORT_EVENT_ACTIVITY);
    }
}
