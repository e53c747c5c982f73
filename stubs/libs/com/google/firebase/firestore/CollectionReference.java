// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore is not served
// here): only the members the app calls.
package com.google.firebase.firestore;

public class CollectionReference {
    public DocumentReference document(String path) {
        return new DocumentReference();
    }
}
