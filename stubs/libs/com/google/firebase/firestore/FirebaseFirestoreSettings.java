// Stand-in for Firebase Cloud Firestore's settings (com.google.firebase:firebase-firestore), which no
// registry here serves. Only the members that the app calls.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    /**
     * The flags are only stored; unlike Firestore's offline disk cache, the stub keeps its
     * documents in memory whatever persistenceEnabled says.
     */
    final boolean persistenceEnabled;
    final boolean timestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        persistenceEnabled = builder.persistenceEnabled;
        timestampsInSnapshotsEnabled = builder.timestampsInSnapshotsEnabled;
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;
        private boolean timestampsInSnapshotsEnabled = true;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) {
            timestampsInSnapshotsEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
