/* Stand-in for Firebase Instance ID (no registry serves com.google.firebase): only lets the app's code run; the token is made locally, anew on each INSTANCE_ID_EVENT delivered to FirebaseInstanceIdService. */
package com.google.firebase.iid;

import java.util.UUID;

/** Holds a token made on this device. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
        newToken();
    }

    /** Replaces the token (not in the real API: FirebaseInstanceIdService calls it on INSTANCE_ID_EVENT). */
    void newToken() {
        token = "local-" + UUID.randomUUID().toString();
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
