// Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore is not served here):
// only the members the app calls.
package com.google.firebase.firestore;

public class SetOptions {
    public static SetOptions merge() {
        return new SetOptions();
    }
}
