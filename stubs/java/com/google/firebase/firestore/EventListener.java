// Stand-in for com.google.firebase.firestore (not served here): receives snapshots on the main thread.
package com.google.firebase.firestore;

import javax.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
