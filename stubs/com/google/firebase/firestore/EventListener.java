/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import android.support.annotation.Nullable;

/** Receives snapshots on the main thread: a value, or an error. */
public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
