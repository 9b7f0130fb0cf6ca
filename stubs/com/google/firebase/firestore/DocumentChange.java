/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

/**
 * One change of a query result. Applied in order to the previous result (remove at getOldIndex(),
 * insert at getNewIndex()), the changes of a snapshot give its new result.
 */
public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    /** The document as it is now (for REMOVED, as it was last). */
    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** -1 for ADDED. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** -1 for REMOVED. */
    public int getNewIndex() {
        return newIndex;
    }
}
