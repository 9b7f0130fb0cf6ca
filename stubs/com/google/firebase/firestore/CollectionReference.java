/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

/** A collection (a path of an odd number of segments); as a query it holds all its documents. */
public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    /** The document of that id in this collection (it need not exist yet). */
    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return FirebaseFirestore.getInstance().document(collectionPath + "/" + documentPath);
    }
}
