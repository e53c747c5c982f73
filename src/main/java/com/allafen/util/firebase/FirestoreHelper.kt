/*
 * Holds one lazily created Firestore instance and builds settings with local persistence on;
 * configure should run before any reads or writes, since Firestore rejects settings changes after
 * first use.
 */
package com.allafen.util.firebase

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

object FirestoreHelper {
	@JvmStatic
	val db: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
	
	fun createSettings(): FirebaseFirestoreSettings {
		return FirebaseFirestoreSettings.Builder()
			.setPersistenceEnabled(true)
			.build()
	}
	
	fun configure() {
		db.setFirestoreSettings(createSettings())
	}
}
