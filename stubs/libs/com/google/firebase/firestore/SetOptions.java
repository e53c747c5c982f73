// Stand-in for Firebase Cloud Firestore's write options (com.google.firebase:firebase-firestore),
// which no registry here serves. Only the members that the app calls.
package com.google.firebase.firestore;

public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
