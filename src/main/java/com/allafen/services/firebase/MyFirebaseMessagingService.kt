/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is logged, then dropped when
 * it has neither a notification block nor data; otherwise it goes to PushNotificationHelper. A
 * refreshed token is logged and stored through FirebaseCacheHelper.
 */
package com.allafen.services.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.allafen.util.data.FirebaseCacheHelper

import com.allafen.util.Logger
import unnamed.PushNotificationHelper

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.log("onMessageReceived: %s", remoteMessage)
        Logger.log("--------------Message Received--------------")
        Logger.log(remoteMessage.notification.toString())
        Logger.log(remoteMessage.data.toString())
        var notification: RemoteMessage.Notification? = null
        remoteMessage.notification?.let { notification = it }
        val data: Map<String, String> = remoteMessage.data

        if (notification == null && data.isEmpty()) {
            return
        }

        val title = notification?.title
        val body = notification?.body

        // Any non-empty data map takes the data path even when a notification block is also
        // present, so title and body may both be null here.
        if (data.isNotEmpty()) {
            PushNotificationHelper.showDataNotification(this, title, body, data)
        } else {
            PushNotificationHelper.showNotification(this, title, body)
        }
    }

    override fun onNewToken(s: String) {
        Logger.log("onNewToken: %s", s)
        FirebaseCacheHelper.setFcmToken(s)
    }
}
