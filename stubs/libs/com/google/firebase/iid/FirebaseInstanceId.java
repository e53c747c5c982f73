// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), whose real library needs the
// app's Firebase project settings and Google's servers, neither of which can be had here: the
// instance's token is this device's push token from the messaging stand-in. Only the members that
// the app calls.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return FirebaseMessaging.getInstance().getToken().continueWith(task -> {
            String token = task.getResult();
            return () -> token;
        });
    }
}
