// Stand-in for the Firebase Realtime Database client (not served): an unchanging copy of one location's data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data at one location when it was read; children keep the order of the read. */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /** The data read into the given type (a bean, a map, Long for a number...); null when absent. */
    public <T> T getValue(Class<T> type) {
        return StoredValues.toObject(FirebaseDatabase.export(node), type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    /** The snapshot of a location below this one; the path may hold several keys joined by "/". */
    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.splitPath(path);
        String childKey = keys.isEmpty() ? key : keys.get(keys.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.nodeAt(node, keys));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public String getKey() {
        return key;
    }
}
