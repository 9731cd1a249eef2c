// Stand-in for Cloud Firestore (not served): one in-memory collection, also a query of it all.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, Collections.<Filter>emptyList(), Collections.<Order>emptyList());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collection, id);
    }
}
