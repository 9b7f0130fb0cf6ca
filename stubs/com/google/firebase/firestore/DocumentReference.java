/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;


/**
 * A document (a path of an even number of segments). Writes are applied to the store before the method
 * returns; the returned tasks are already complete and call their listeners on the main thread. The
 * snapshot that get() answers reads the store when the app first looks at it, so it holds the writes
 * made before its listener runs.
 */
public class DocumentReference {

    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(collectionPath, id));
    }

    /** Replaces the document with the fields of a Map or object. */
    public Task<Void> set(Object data) {
        return set(data, SetOptions.OVERWRITE);
    }

    /** With SetOptions.merge(), only the fields named by the data change and the document is made if missing. */
    public Task<Void> set(Object data, SetOptions options) {
        MemoryStore.set(collectionPath, id, Mapper.toData(data), options.merge);
        return Tasks.forResult(null);
    }

    /** Sets one field; fails (NOT_FOUND) when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        if (!MemoryStore.update(collectionPath, id, field, Mapper.toStored(value, field, 0))) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: "
                    + collectionPath + "/" + id));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        MemoryStore.delete(collectionPath, id);
        return Tasks.forResult(null);
    }
}
