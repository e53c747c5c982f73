/*
 * Keeps the Application and requests the current push token from Firebase Messaging, caching it
 * when the request succeeds.
 */
package com.allafen.util.firebase

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import com.allafen.util.data.FirebaseCacheHelper

object MessagingHelper {
	/**
	 * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var application: Application

	val firebaseMessaging: FirebaseMessaging by lazy { FirebaseMessaging.getInstance() }

	/**
	 * Each call issues one token request; a failed request caches nothing.
	 */
	fun listenForTokens() {
		firebaseMessaging.token.addOnSuccessListener { result ->
			FirebaseCacheHelper.setFcmToken(result)
		}
	}

	fun init(context: Application) {
		application = context

		listenForTokens()
	}
}
