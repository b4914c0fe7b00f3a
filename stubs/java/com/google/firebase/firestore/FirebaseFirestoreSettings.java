// Stand-in for com.google.firebase.firestore (not served here): client settings, which have no effect in process.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() { }

    public static final class Builder {
        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) { return this; }

        public FirebaseFirestoreSettings build() { return new FirebaseFirestoreSettings(); }
    }
}
