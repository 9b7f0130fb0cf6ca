/* Stand-in for Firebase Instance ID (no registry serves com.google.firebase): only lets the app's code run; the token is made locally, once per process. */
package com.google.firebase.iid;

import java.util.UUID;

/** Holds a token made on this device. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "local-" + UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
