/* Stand-in for Firebase Authentication (no registry serves com.google.firebase): only lets the app's code run; the anonymous sign-in completes at once with a local user. */
package com.google.firebase.auth;

/** An anonymous user made on this device. */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
