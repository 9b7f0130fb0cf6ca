package com.evdavia.app.analytics;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.DocumentInterface;
import com.evdavia.app.model.Event;

/**
 * Sends the app's usage events to Firebase Analytics, about a document (either document model), about
 * a scanned value (a URL or the kind of an unrecognised code), or about nothing in particular.
 * Event names are those of {@link FirebaseAnalyticsUtil.Event}; parameter keys are the same as there.
 */
public class Analytics {

    private static final String PARAM_ID = "id";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_URL = "url";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_QR_CODE_TYPE = "qr-code-type";
    private static final String PARAM_LATITUDE = "latitude";
    private static final String PARAM_LONGITUDE = "longitude";

    private final Context context;
    private final DocumentInterface document;
    private final String value;

    private Analytics(Context context, DocumentInterface document, String value) {
        this.context = context;
        this.document = document;
        this.value = value;
    }

    public static Analytics from(Context context) {
        return new Analytics(context, null, null);
    }

    public static Analytics from(Context context, DocumentInterface document) {
        return new Analytics(context, document, null);
    }

    /**
     * @param value what was scanned: a URL, or the kind of content of a code that is not an Evdavia
     *              document ("url", "vcd", "txt"...)
     */
    public static Analytics from(Context context, String value) {
        return new Analytics(context, null, value);
    }

    public void sendDeleteDocumentEvent() {
        send(FirebaseAnalyticsUtil.Event.DELETE_DOC, documentParams());
    }

    public void sendNotifiedEvent() {
        send(FirebaseAnalyticsUtil.Event.NOTIFIED_DOC, documentParams());
    }

    public void sendReadDocumentEvent() {
        send(FirebaseAnalyticsUtil.Event.READ_DOC, documentParams());
    }

    public void sendShareDocumentEvent() {
        send(FirebaseAnalyticsUtil.Event.SHARE_DOC, documentParams());
    }

    /** A link of the document was opened: the link's type and URL, with the document's id and title. */
    public void sendClickLinkEvent(String type, String url) {
        Bundle params = documentParams();
        params.putString(PARAM_URL, url);
        params.putString(PARAM_TYPE, type);
        send(FirebaseAnalyticsUtil.Event.CLICK_LINK, params);
    }

    /** A code was scanned: the document, or the scanned URL. */
    public void sendScanEvent() {
        send(FirebaseAnalyticsUtil.Event.SCAN_CODE, scanParams());
    }

    /** A code was scanned at that place. */
    public void sendScanEvent(Location location) {
        Bundle params = scanParams();
        params.putDouble(PARAM_LATITUDE, location.getLatitude());
        params.putDouble(PARAM_LONGITUDE, location.getLongitude());
        send(FirebaseAnalyticsUtil.Event.SCAN_CODE, params);
    }

    /** A link that is not an Evdavia document was scanned. */
    public void sendScanOtherLinks() {
        Bundle params = new Bundle();
        params.putString(PARAM_URL, value);
        send(FirebaseAnalyticsUtil.Event.SCAN_OTHERS_LINKS, params);
    }

    /** A code that is neither a document nor a link was scanned; the value is its kind of content. */
    public void sendUnrecognizedCode() {
        Bundle params = new Bundle();
        params.putString(PARAM_QR_CODE_TYPE, value);
        send(FirebaseAnalyticsUtil.Event.SCAN_UNRECOGNIZED_CODE, params);
    }

    /** An event activity was exported to the calendar. */
    public void sendAddToCalendarEvent(Event event) {
        FirebaseAnalyticsUtil.with(context).sendCalendarEvent(event);
    }

    private Bundle documentParams() {
        Bundle params = new Bundle();
        if (document != null) {
            params.putString(PARAM_ID, String.valueOf(document.getId()));
            params.putString(PARAM_TITLE, document.getTitle());
            params.putString(PARAM_URL, document.getURL());
        }
        return params;
    }

    private Bundle scanParams() {
        if (document != null) {
            return documentParams();
        }
        Bundle params = new Bundle();
        params.putString(PARAM_URL, value);
        return params;
    }

    private void send(String event, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
        Logger.info("FirebaseAnalytics event sent: " + event + " = " + params.toString());
    }
}
