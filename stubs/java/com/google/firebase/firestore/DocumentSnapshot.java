// Stand-in for com.google.firebase.firestore (not served here): one document as read at one moment.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {
    private final JsonObject data;   // null when the document does not exist; never modified

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    public boolean exists() { return data != null; }

    /** The document's fields mapped onto cls by field name (Gson), or null when it does not exist. */
    public <T> T toObject(Class<T> cls) {
        return data == null ? null : FirebaseFirestore.GSON.fromJson(data, cls);
    }
}
