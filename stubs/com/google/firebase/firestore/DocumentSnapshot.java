/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A document as read at one moment; it does not change when the store does. A snapshot that
 * DocumentReference.get() answers reads the store when it is first looked at, as Firestore answers
 * a read with the document as it stands when the result reaches the app.
 */
public class DocumentSnapshot {

    private final String collectionPath;
    private final String id;
    /** As stored (never changed); null when the document does not exist. */
    private Map<String, Object> data;
    /** False until a snapshot of DocumentReference.get() has read the store. */
    private boolean read = true;

    DocumentSnapshot(String collectionPath, String id, Map<String, Object> data) {
        this.collectionPath = collectionPath;
        this.id = id;
        this.data = data;
    }

    /** For DocumentReference.get(): the store is read on first use. */
    DocumentSnapshot(String collectionPath, String id) {
        this(collectionPath, id, null);
        read = false;
    }

    Map<String, Object> storedData() {
        if (!read) {
            data = MemoryStore.read(collectionPath, id);
            read = true;
        }
        return data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return storedData() != null;
    }

    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.COMMITTED;
    }

    /** A copy of the fields (integers as Long, dates as Date), or null when the document does not exist. */
    @Nullable
    public Map<String, Object> getData() {
        return storedData() == null ? null : Mapper.copyData(data);
    }

    /** A field, a dotted path reaching into maps; null when missing. */
    @Nullable
    public Object get(String field) {
        return storedData() == null ? null : Mapper.copy(Mapper.fieldAt(data, field));
    }

    @Nullable
    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    /** A new object of that class filled from the fields; null when the document does not exist. */
    @Nullable
    public <T> T toObject(Class<T> valueType) {
        return storedData() == null ? null : Mapper.toObject(data, valueType);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{" + collectionPath + "/" + id + ", data=" + storedData() + "}";
    }
}
