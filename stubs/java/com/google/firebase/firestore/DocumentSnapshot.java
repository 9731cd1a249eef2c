// Stand-in for Cloud Firestore (not served): an unchanging copy of one document's fields.
package com.google.firebase.firestore;

import com.google.firebase.database.StoredValues;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    /** The field's text; null when the field is absent or not text. The field may be a dotted path. */
    public String getString(String field) {
        Object value = field(field);
        return value instanceof String ? (String) value : null;
    }

    /** The fields read into the given type; null when the document does not exist. */
    public <T> T toObject(Class<T> type) {
        return StoredValues.toObject(fields, type);
    }

    String id() {
        return id;
    }

    Object field(String path) {
        return fieldOf(fields, path);
    }

    static Object fieldOf(Map<String, Object> fields, String path) {
        Object value = fields;
        for (String name : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }
}
