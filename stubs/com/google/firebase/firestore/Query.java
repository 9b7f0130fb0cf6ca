/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The documents of one collection that pass every whereEqualTo filter, sorted by the orderBy fields
 * (then by document id), at most limit of them. As in Firestore, a document without an orderBy field
 * is left out. Each method returns a new query.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    final long limit;

    Query(String collectionPath) {
        this(collectionPath, Collections.<String>emptyList(), Collections.emptyList(),
                Collections.<String>emptyList(), Collections.<Direction>emptyList(), -1);
    }

    private Query(String collectionPath, List<String> filterFields, List<Object> filterValues,
                  List<String> orderFields, List<Direction> orderDirections, long limit) {
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<String> fields = new ArrayList<>(filterFields);
        fields.add(field);
        List<Object> values = new ArrayList<>(filterValues);
        values.add(Mapper.toStored(value, field, 0));
        return new Query(collectionPath, fields, values, orderFields, orderDirections, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        List<Direction> directions = new ArrayList<>(orderDirections);
        directions.add(direction);
        return new Query(collectionPath, filterFields, filterValues, fields, directions, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(collectionPath, filterFields, filterValues, orderFields, orderDirections, limit);
    }

    /** The current result; the task is already complete, its listeners run on the main thread. */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = MemoryStore.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, documents.get(i), -1, i));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    /**
     * Calls the listener on the main thread with the current result (every document ADDED), then with
     * each change of the result until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return MemoryStore.listen(this, listener);
    }

    boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            String field = filterFields.get(i);
            if (!Mapper.hasField(data, field) || !Mapper.sameValue(Mapper.fieldAt(data, field), filterValues.get(i))) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!Mapper.hasField(data, field)) {
                return false;
            }
        }
        return true;
    }

    Comparator<DocumentSnapshot> comparator() {
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (int i = 0; i < orderFields.size(); i++) {
                    String field = orderFields.get(i);
                    int c = Mapper.compare(Mapper.fieldAt(a.storedData(), field), Mapper.fieldAt(b.storedData(), field));
                    if (c != 0) {
                        return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
                    }
                }
                // Ties go by document id, in the direction of the last orderBy.
                int c = a.getId().compareTo(b.getId());
                boolean descending = !orderDirections.isEmpty()
                        && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
                return descending ? -c : c;
            }
        };
    }
}
