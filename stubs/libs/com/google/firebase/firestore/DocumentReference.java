// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served
// here): only the members the app calls; set() stores nothing.
package com.google.firebase.firestore;

public class DocumentReference {
    public void set(Object data, SetOptions options) {
    }
}
