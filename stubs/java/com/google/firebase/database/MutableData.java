// Stand-in for the Firebase Realtime Database client (not served): the value a transaction reads and changes.
package com.google.firebase.database;

public class MutableData {

    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** The current value read into the given type; null when nothing is stored. */
    public <T> T getValue(Class<T> type) {
        return StoredValues.toObject(value, type);
    }

    /** Sets the value's stored form; null means nothing is stored. */
    public void setValue(Object value) {
        this.value = StoredValues.toStored(value);
    }

    Object value() {
        return value;
    }
}
