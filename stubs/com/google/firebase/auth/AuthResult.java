/* Stand-in for Firebase Authentication (no registry serves com.google.firebase): only lets the app's code run; the anonymous sign-in completes at once with a local user. */
package com.google.firebase.auth;

/** The outcome of a sign-in. */
public interface AuthResult {
    FirebaseUser getUser();
}
