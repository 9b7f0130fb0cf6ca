/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point to the store. Every instance reads and writes the same documents, which last as long as
 * the process. Paths are slash-separated; empty segments (a leading "/") are ignored.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Logs each write and its data (tag "Firestore"). */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        MemoryStore.logging = loggingEnabled;
    }

    /** A collection: a path of an odd number of segments, such as "users" or "users/ann/docs". */
    public CollectionReference collection(String collectionPath) {
        List<String> segments = segments(collectionPath, "collection");
        if (segments.size() % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd "
                    + "number of segments, but " + collectionPath + " has " + segments.size());
        }
        return new CollectionReference(join(segments, segments.size()));
    }

    /** A document: a path of an even number of segments, such as "users/ann". */
    public DocumentReference document(String documentPath) {
        List<String> segments = segments(documentPath, "document");
        if (segments.size() % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even "
                    + "number of segments, but " + documentPath + " has " + segments.size());
        }
        return new DocumentReference(join(segments, segments.size() - 1), segments.get(segments.size() - 1));
    }

    private static List<String> segments(String path, String kind) {
        if (path == null) {
            throw new NullPointerException("Provided " + kind + " path must not be null.");
        }
        if (path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not be empty.");
        }
        return segments;
    }

    private static String join(List<String> segments, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append('/');
            }
            builder.append(segments.get(i));
        }
        return builder.toString();
    }
}
