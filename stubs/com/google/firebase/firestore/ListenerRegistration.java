/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

/** Handle of a snapshot listener; remove() stops it, including snapshots already queued for it. */
public interface ListenerRegistration {
    void remove();
}
