/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

/** Writes are applied to the store at once and there is no server, so nothing is ever pending. */
public final class SnapshotMetadata {

    static final SnapshotMetadata COMMITTED = new SnapshotMetadata(false);

    private final boolean pendingWrites;

    private SnapshotMetadata(boolean pendingWrites) {
        this.pendingWrites = pendingWrites;
    }

    public boolean hasPendingWrites() {
        return pendingWrites;
    }
}
