// Stand-in for com.google.firebase.firestore (not served here): client settings (kept, no effect in process).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private final boolean timestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(Builder b) { timestampsInSnapshotsEnabled = b.timestampsInSnapshotsEnabled; }

    public static final class Builder {
        private boolean timestampsInSnapshotsEnabled = true;

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) {
            timestampsInSnapshotsEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() { return new FirebaseFirestoreSettings(this); }
    }
}
