// Stand-in for Cloud Firestore (not served): one document of an in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    /** Reads the document; the snapshot of a missing document does not exist. */
    public Task<DocumentSnapshot> get() {
        return Query.completed(new DocumentSnapshot(id, firestore.document(collection, id)));
    }
}
