/* Stand-in for Firebase Cloud Messaging (no registry serves com.google.firebase): only lets the app's code run; a message is handed in by calling onMessageReceived. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service. Nothing delivers pushes here: a test (or any caller) builds a
 * RemoteMessage and passes it to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each received message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is made; does nothing unless overridden. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
