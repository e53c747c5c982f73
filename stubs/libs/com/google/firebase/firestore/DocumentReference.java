// Stand-in for Firebase Cloud Firestore's document (com.google.firebase:firebase-firestore), which no
// registry here serves: set() writes the fields into the in-memory document, merging with the
// fields already there when the options say merge. Only the members that the app calls.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public void set(Object data, SetOptions options) {
        synchronized (db.documents) {
            Map<String, Object> fields = options.merge && db.documents.containsKey(path)
                    ? db.documents.get(path) : new HashMap<>();
            fields.putAll((Map<String, Object>) data);
            db.documents.put(path, fields);
        }
    }
}
