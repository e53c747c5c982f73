// Stand-in for Firebase Instance ID's result (com.google.firebase:firebase-iid): see
// FirebaseInstanceId. Only the members that the app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
