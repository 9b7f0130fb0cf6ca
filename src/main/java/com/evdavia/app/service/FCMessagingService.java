/*
 * Handles incoming Firebase Cloud Messaging traffic and turns topic messages into notifications.
 * When a message comes from a topic containing the Evdavia prefix, the topic is mapped to a
 * document code and the matching Firestore document is read asynchronously. If the read succeeds
 * and maps to a document, an analytics event is sent and a notification is posted that opens the
 * document's content screen. New tokens are only logged and passed to the superclass.
 */
package com.evdavia.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.activity.LightDocumentContentActivity;

/**
 * Extension of FirebaseMessagingService to handle push notifications.
 *
 * @see FirebaseMessagingService
 */
public class FCMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMessagingService";

    /**
     * Manage Firebase Handle token.
     * @param token messaging token
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "FCM Token -> " + token);
        super.onNewToken(token);
    }

    /**
     * Method to create a notification that should open the document content
     * automatically.
     * This method it is called when the app receives a message
     * and see him in the notification bar.
     */
    private void sendNotification(String message, String mcCode) {
        Intent intent = new Intent(this, LightDocumentContentActivity.class);
        intent.putExtra("EVDAVIA_DOCUMENT_CODE", mcCode);
        intent.putExtra("EVDAVIA_DOCUMENT_UPDATE", true);
        // The request code comes from the document code, so each code gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent. FLAG_ONE_SHOT lets
        // the intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mcCode.hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_large))
                .setContentTitle(getString(R.string.app_name))
                .setColor(getResources().getColor(R.color.accent))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is always 0, so each new notification replaces the one already in the bar instead
        // of stacking up.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Called when message is received.
     *
     * @param message FCM message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Data-only messages have no notification payload. The body is then null and the
        // notification shows no text.
        String notificationBody = message.getNotification() != null ? message.getNotification().getBody() : null;

        Logger.debug(TAG + " - From: " + from);
        Logger.debug(TAG + " - Notification Message Body: " + notificationBody);

        // Messages from any other sender, including a null or empty one, are logged and then
        // dropped.
        if (isEvdaviaTopic(from)) {
            String mcCode = HelperFunctions.getMCCodeFromTopic(from);

            // Only a success listener is attached, so a failed read posts no notification and
            // sends no analytics event.
            FirebaseFacade.getEvdaviaDocumentRef(mcCode).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot snapshot) {
                            // A snapshot for a missing document does nothing. toObject can also
                            // give null, which the checks below handle.
                            if (snapshot.exists()) {
                                EvdaviaDocument document = snapshot.toObject(EvdaviaDocument.class);
                                if (document != null && document.getPinned()) {
                                    Logger.debug(TAG + " - Request the PDF file download");
                                }

                                if (document != null) {
                                    notifyAnalytics(document);

                                    // The notification opens the code stored in the document, not
                                    // the code parsed from the topic.
                                    sendNotification(notificationBody, document.getCode());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Notify Analytics service that a notification was sent
     * and where was received.
     *
     * @param document received document.
     */
    private void notifyAnalytics(EvdaviaDocument document) {
        Analytics.from(this, document).sendNotifiedEvent();
    }

    /**
     * Check if it is a Evdavia topic.
     */
    private boolean isEvdaviaTopic(String topic) {
        // The prefix may appear anywhere in the sender string, not only at its start.
        return !TextUtils.isEmpty(topic) && topic.contains(EvdaviaDocument.FIREBASE_TOPIC_PREFIX);
    }
}
