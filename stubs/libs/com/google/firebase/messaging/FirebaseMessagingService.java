// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging), which no
// registry here serves, and whose push delivery is a Google service: the app's subclass is an
// ordinary Service that whoever delivers a message or a token calls directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
