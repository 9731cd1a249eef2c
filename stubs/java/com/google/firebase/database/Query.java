// Stand-in for the Firebase Realtime Database client (not served): an ordered, limited read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the children of a location. orderByChild sorts them ascending by one child value
 * (null, booleans, numbers by value, text, then nodes; ties by key); limitToLast keeps the last
 * ones of that order, still ascending.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderKey;
    private final int limitLast;

    Query(FirebaseDatabase database, List<String> path, List<String> orderKey, int limitLast) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderKey = orderKey;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, FirebaseDatabase.splitPath(key), limitLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderKey, limit);
    }

    /** Calls the listener with the current value and again after every change it can see. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** Calls the listener once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    /** The listener hears of no change after this, not even one already under way. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** This query's own copy of what it sees in the given tree. */
    Object view(Object root) {
        Object node = FirebaseDatabase.copyNode(FirebaseDatabase.nodeAt(root, path));
        if ((orderKey == null && limitLast == 0) || !(node instanceof Map)) {
            return node;
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children =
                new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderKey != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = StoredValues.compare(FirebaseDatabase.nodeAt(a.getValue(), orderKey),
                            FirebaseDatabase.nodeAt(b.getValue(), orderKey));
                    return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            ordered.put(child.getKey(), child.getValue());
        }
        return ordered.isEmpty() ? null : ordered;
    }
}
