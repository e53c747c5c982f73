// Stand-in for Firebase Cloud Firestore's collection (com.google.firebase:firebase-firestore), which
// no registry here serves. Only the members that the app calls.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }
}
