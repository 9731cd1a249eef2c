// Stand-in for the Firebase Realtime Database client (not served): in-memory tree, live listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One in-memory tree per instance. The tree starts from the JSON file named by the system
 * property {@value #DATA_PROPERTY}, or empty when the property is unset. getInstance() keeps
 * returning the same instance while the property keeps its value, and starts a fresh one when it
 * changes. Listeners, transactions and task results run on the main looper.
 */
public class FirebaseDatabase {

    public static final String DATA_PROPERTY = "firebase.database.data";

    /** Child keys in tree order: 32-bit integer keys first by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asIndex(a);
            Integer intB = asIndex(b);
            if (intA != null && intB != null) {
                return intA.compareTo(intB);
            }
            if (intA != null) {
                return -1;
            }
            if (intB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final String dataFile;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String dataFile) {
        this.dataFile = dataFile;
        this.root = dataFile == null ? null : normalize(StoredValues.readFile(dataFile));
    }

    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty(DATA_PROPERTY);
        if (instance == null || !same(file, instance.dataFile)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---- storage, used by the references ----

    /** Stores a value (already in stored form, or null to remove) and notifies listeners. */
    synchronized void write(List<String> path, Object stored) {
        root = put(root, path, 0, normalize(stored));
        for (Registration registration : registrations) {
            if (isPrefix(registration.query.path, path) || isPrefix(path, registration.query.path)) {
                Object view = registration.query.view(root);
                if (!equalValues(view, registration.last)) {
                    registration.last = view;
                    deliver(registration, view);
                }
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registration.last = query.view(root);
        registrations.add(registration);
        deliver(registration, registration.last);
    }

    synchronized void readOnce(final Query query, final ValueEventListener listener) {
        final Object view = query.view(root);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(query.key(), view));
            }
        });
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    /** A copy of the node at a path, in tree form (null when absent). */
    synchronized Object read(List<String> path) {
        return copyNode(nodeAt(root, path));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void deliver(final Registration registration, final Object view) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                }
                registration.listener.onDataChange(new DataSnapshot(registration.query.key(), view));
            }
        });
    }

    // ---- tree helpers ----

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : newNode();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /**
     * The tree form of a stored value: maps become key-ordered nodes, lists become nodes keyed by
     * index, nulls and empty nodes are dropped, and whole numbers become Long.
     */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = newNode();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                Object child = normalize(entry.getValue());
                if (child != null) {
                    node.put(key, child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> node = newNode();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    /** The plain form of a tree node: nodes keyed 0..n-1 read back as lists. */
    static Object export(Object node) {
        // Firebase also reads sparse integer keys back as a list, padding gaps with null, when
        // more than half the slots up to the largest key are filled. Here, any gap or any key out
        // of the 0..n-1 sequence gives a map instead.
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        boolean isList = true;
        int expected = 0;
        for (Object key : map.keySet()) {
            if (!String.valueOf(expected).equals(key)) {
                isList = false;
                break;
            }
            expected++;
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object child : map.values()) {
                list.add(export(child));
            }
            return list;
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put(String.valueOf(entry.getKey()), export(entry.getValue()));
        }
        return plain;
    }

    static Object copyNode(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = newNode();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copyNode(entry.getValue()));
        }
        return copy;
    }

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static Integer asIndex(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? null : (int) value;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static boolean equalValues(Object a, Object b) {
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mapA = (Map<?, ?>) a;
            Map<?, ?> mapB = (Map<?, ?>) b;
            if (!new ArrayList<Object>(mapA.keySet()).equals(new ArrayList<Object>(mapB.keySet()))) {
                return false;
            }
            for (Map.Entry<?, ?> entry : mapA.entrySet()) {
                if (!equalValues(entry.getValue(), mapB.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        return a == null ? b == null : a.equals(b);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
