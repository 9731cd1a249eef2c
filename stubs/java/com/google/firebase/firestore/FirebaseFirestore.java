// Stand-in for Cloud Firestore (not served): in-memory collections of documents, read through queries.
package com.google.firebase.firestore;

import com.google.firebase.database.StoredValues;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collections of documents held in memory, ordered by document id. The documents come from the
 * JSON file named by the system property {@value #DATA_PROPERTY}, shaped
 * {collection: {documentId: {field: value}}}; without it the store starts empty. getInstance()
 * keeps returning the same instance while the property keeps its value, and starts a fresh one
 * when it changes. Task results complete on the main looper.
 */
public class FirebaseFirestore {

    public static final String DATA_PROPERTY = "firebase.firestore.data";

    private static FirebaseFirestore instance;

    private final String dataFile;
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private FirebaseFirestore(String dataFile) {
        this.dataFile = dataFile;
        if (dataFile == null) {
            return;
        }
        Object data = StoredValues.readFile(dataFile);
        if (!(data instanceof Map)) {
            throw new IllegalStateException(dataFile + " must hold a JSON object of collections");
        }
        for (Map.Entry<String, Object> collection : ((Map<String, Object>) data).entrySet()) {
            Map<String, Map<String, Object>> documents = new TreeMap<>();
            for (Map.Entry<String, Object> document
                    : ((Map<String, Object>) collection.getValue()).entrySet()) {
                documents.put(document.getKey(), (Map<String, Object>) document.getValue());
            }
            collections.put(collection.getKey(), documents);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        String file = System.getProperty(DATA_PROPERTY);
        if (instance == null || !same(file, instance.dataFile)) {
            instance = new FirebaseFirestore(file);
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Copies of the documents of a collection, by document id. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> copies = new TreeMap<>();
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents != null) {
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                copies.put(document.getKey(), (Map<String, Object>) StoredValues.copy(document.getValue()));
            }
        }
        return copies;
    }

    /** A copy of one document's fields; null when there is no such document. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> document(String collection, String id) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        return documents == null ? null : (Map<String, Object>) StoredValues.copy(documents.get(id));
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
