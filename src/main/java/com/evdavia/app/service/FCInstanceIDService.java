package com.evdavia.app.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evdavia.app.helpers.Logger;

/**
 * Used when registering a token for Firebase Cloud Messaging.
 *
 * @see FirebaseInstanceIdService
 */
public class FCInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FCInstanceIDService";

    /**
     * Manage Firebase token that identifies the app, device, and user.
     * Gets the token to be stored in the server to be used later to send
     * push notifications to devices and groups.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Logger.debug(TAG + " - Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Method not implemented. Write to the server.
     */
    private void sendRegistrationToServer(String token) {

    }

}
