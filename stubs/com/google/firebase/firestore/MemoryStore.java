/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The documents of this process, shared by every FirebaseFirestore reference (the app and anything
 * else running in the process write into the same store), and the snapshot listeners.
 *
 * Each write replaces a document's map with a new one, so a stored map is never changed after it is
 * stored. After each write every listener on that collection gets the query run again; when its result
 * changed, a snapshot with the changes is queued for the main thread. Snapshots are made at write time
 * and delivered in write order.
 */
final class MemoryStore {

    private static final String TAG = "Firestore";

    private static final Object LOCK = new Object();
    /** collection path -> document id -> fields */
    private static final Map<String, TreeMap<String, Map<String, Object>>> COLLECTIONS = new HashMap<>();
    private static final List<Registration> LISTENERS = new ArrayList<>();

    static volatile boolean logging;

    private MemoryStore() {
    }

    /** The stored fields of a document (never to be changed by the caller), or null. */
    static Map<String, Object> read(String collectionPath, String id) {
        synchronized (LOCK) {
            TreeMap<String, Map<String, Object>> documents = COLLECTIONS.get(collectionPath);
            return documents == null ? null : documents.get(id);
        }
    }

    /** Replaces (or, with merge, merges into) a document. */
    static void set(String collectionPath, String id, TreeMap<String, Object> data, boolean merge) {
        synchronized (LOCK) {
            Map<String, Object> stored = read(collectionPath, id);
            TreeMap<String, Object> result = data;
            if (merge && stored != null) {
                result = merge(stored, data);
            }
            store(collectionPath, id, result, merge ? "set (merge)" : "set");
        }
    }

    /** Sets one field (a dotted path reaches into maps) of a document that exists; false when it does not. */
    static boolean update(String collectionPath, String id, String fieldPath, Object value) {
        synchronized (LOCK) {
            Map<String, Object> stored = read(collectionPath, id);
            if (stored == null) {
                return false;
            }
            @SuppressWarnings("unchecked")
            TreeMap<String, Object> result = (TreeMap<String, Object>) Mapper.copy(stored);
            TreeMap<String, Object> target = result;
            String[] parts = fieldPath.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = target.get(parts[i]);
                if (!(next instanceof TreeMap)) {
                    next = new TreeMap<String, Object>();
                    target.put(parts[i], next);
                }
                @SuppressWarnings("unchecked")
                TreeMap<String, Object> nextMap = (TreeMap<String, Object>) next;
                target = nextMap;
            }
            target.put(parts[parts.length - 1], value);
            store(collectionPath, id, result, "update " + fieldPath);
            return true;
        }
    }

    static void delete(String collectionPath, String id) {
        synchronized (LOCK) {
            store(collectionPath, id, null, "delete");
        }
    }

    /** The documents matching a query, in its order. */
    static List<QueryDocumentSnapshot> run(Query query) {
        synchronized (LOCK) {
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            TreeMap<String, Map<String, Object>> documents = COLLECTIONS.get(query.collectionPath);
            if (documents != null) {
                for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                    if (query.matches(entry.getValue())) {
                        result.add(new QueryDocumentSnapshot(query.collectionPath, entry.getKey(), entry.getValue()));
                    }
                }
            }
            Collections.sort(result, query.comparator());
            if (query.limit >= 0 && result.size() > query.limit) {
                result = new ArrayList<>(result.subList(0, (int) query.limit));
            }
            return result;
        }
    }

    /** Starts a listener: its first snapshot holds every matching document as ADDED. */
    static ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        synchronized (LOCK) {
            Registration registration = new Registration(query, listener);
            LISTENERS.add(registration);
            registration.refresh(true);
            return registration;
        }
    }

    // ------------------------------------------------------------------ under LOCK

    private static void store(String collectionPath, String id, TreeMap<String, Object> data, String operation) {
        TreeMap<String, Map<String, Object>> documents = COLLECTIONS.get(collectionPath);
        if (data == null) {
            if (documents != null) {
                documents.remove(id);
            }
        } else {
            if (documents == null) {
                documents = new TreeMap<>();
                COLLECTIONS.put(collectionPath, documents);
            }
            documents.put(id, data);
        }
        if (logging) {
            Log.d(TAG, operation + " " + collectionPath + "/" + id + (data == null ? "" : " " + data));
        }
        for (Registration registration : new ArrayList<>(LISTENERS)) {
            if (registration.query.collectionPath.equals(collectionPath)) {
                registration.refresh(false);
            }
        }
    }

    private static TreeMap<String, Object> merge(Map<String, Object> stored, Map<String, Object> data) {
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> result = (TreeMap<String, Object>) Mapper.copy(stored);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object old = result.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> oldMap = (Map<String, Object>) old;
                @SuppressWarnings("unchecked")
                Map<String, Object> newMap = (Map<String, Object>) entry.getValue();
                result.put(entry.getKey(), merge(oldMap, newMap));
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private static final class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        /** The result last reported (or queued), in query order. */
        List<QueryDocumentSnapshot> current = new ArrayList<>();
        volatile boolean active = true;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Runs the query again; queues a snapshot when it is the first one or when something changed. */
        void refresh(boolean first) {
            List<QueryDocumentSnapshot> next = run(query);
            List<DocumentChange> changes = changes(current, next);
            if (!first && changes.isEmpty()) {
                return;
            }
            current = next;
            final QuerySnapshot snapshot = new QuerySnapshot(next, changes);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        /**
         * The changes from one result to the next: removals first, then additions and modifications in
         * the new order. Indexes are those of a list that applies the changes one by one (remove at the
         * old index, insert at the new one), so applying them all turns the old result into the new.
         */
        private List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
            Map<String, QueryDocumentSnapshot> beforeById = new HashMap<>();
            for (QueryDocumentSnapshot document : before) {
                beforeById.put(document.getId(), document);
            }
            Map<String, QueryDocumentSnapshot> afterById = new HashMap<>();
            for (QueryDocumentSnapshot document : after) {
                afterById.put(document.getId(), document);
            }
            List<DocumentChange> changes = new ArrayList<>();
            List<QueryDocumentSnapshot> tracker = new ArrayList<>(before);
            for (QueryDocumentSnapshot document : before) {
                if (!afterById.containsKey(document.getId())) {
                    int oldIndex = indexOf(tracker, document.getId());
                    tracker.remove(oldIndex);
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, document, oldIndex, -1));
                }
            }
            for (QueryDocumentSnapshot document : after) {
                QueryDocumentSnapshot old = beforeById.get(document.getId());
                DocumentChange.Type type;
                int oldIndex = -1;
                if (old == null) {
                    type = DocumentChange.Type.ADDED;
                } else if (!old.storedData().equals(document.storedData())) {
                    type = DocumentChange.Type.MODIFIED;
                    oldIndex = indexOf(tracker, document.getId());
                    tracker.remove(oldIndex);
                } else {
                    continue;
                }
                int newIndex = 0;
                while (newIndex < tracker.size() && query.comparator().compare(tracker.get(newIndex), document) < 0) {
                    newIndex++;
                }
                tracker.add(newIndex, document);
                changes.add(new DocumentChange(type, document, oldIndex, newIndex));
            }
            return changes;
        }

        private static int indexOf(List<QueryDocumentSnapshot> documents, String id) {
            for (int i = 0; i < documents.size(); i++) {
                if (documents.get(i).getId().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void remove() {
            active = false;
            synchronized (LOCK) {
                LISTENERS.remove(this);
            }
        }
    }
}
