// Stand-in for com.google.firebase.firestore (not served here): one in-process document store for the whole
// process. Documents are Gson JSON copies; snapshot listeners get the current state on registration and
// after every write, posted to the main looper. The user collection is seeded from /stubdata.json.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.StubSeed;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    static final Gson GSON = new Gson();   // documents use the model classes' field names

    private static FirebaseFirestore instance;

    private final Map<String, LinkedHashMap<String, JsonObject>> collections = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
        String users = StubSeed.chat("user_collection", "user_list");
        String pictureBase = StubSeed.chat("picture_base", "");
        for (JsonObject m : StubSeed.members()) {
            String uid = StubSeed.str(m, "member_firebase_uid");
            if (uid.isEmpty()) continue;
            String pic = StubSeed.str(m, "member_pic");
            JsonObject user = new JsonObject();
            user.addProperty("id", uid);
            user.addProperty("name", StubSeed.str(m, "member_name"));
            user.addProperty("email", StubSeed.str(m, "firebase_user"));
            user.addProperty("profilePicLink", pic.isEmpty() ? "" : pictureBase + pic);
            docs(users).put(uid, user);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** Settings have no effect on the in-process store. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) { }

    public CollectionReference collection(String path) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Invalid collection path");
        return new CollectionReference(this, path);
    }

    private LinkedHashMap<String, JsonObject> docs(String collection) {
        LinkedHashMap<String, JsonObject> d = collections.get(collection);
        if (d == null) collections.put(collection, d = new LinkedHashMap<>());
        return d;
    }

    /** Stores data as the document's new content (a replaced document keeps its place) and notifies. */
    synchronized void write(String collection, String id, Object data) {
        JsonElement tree = data == null ? null : GSON.toJsonTree(data);
        if (tree == null || !tree.isJsonObject()) {
            throw new IllegalArgumentException("A document must be an object with fields: " + data);
        }
        docs(collection).put(id, tree.getAsJsonObject());
        for (Registration r : registrations) {
            if (r.collection.equals(collection) && (r.documentId == null || r.documentId.equals(id))) r.deliver();
        }
    }

    synchronized ListenerRegistration listen(String collection, String documentId, EventListener<?> listener) {
        if (listener == null) throw new IllegalArgumentException("listener is null");
        Registration r = new Registration(collection, documentId, listener);
        registrations.add(r);
        r.deliver();
        return r;
    }

    private Object snapshot(String collection, String documentId) {
        LinkedHashMap<String, JsonObject> d = docs(collection);
        if (documentId != null) return new DocumentSnapshot(d.get(documentId));
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        for (JsonObject data : d.values()) list.add(new QueryDocumentSnapshot(data));
        return new QuerySnapshot(list);
    }

    private final class Registration implements ListenerRegistration {
        final String collection;
        final String documentId;   // null: the whole collection
        final EventListener<Object> listener;
        volatile boolean active = true;

        @SuppressWarnings("unchecked")
        Registration(String collection, String documentId, EventListener<?> listener) {
            this.collection = collection;
            this.documentId = documentId;
            this.listener = (EventListener<Object>) listener;
        }

        /** Takes the current state now (caller holds the store's lock) and hands it over on the main thread. */
        void deliver() {
            final Object snap = snapshot(collection, documentId);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) listener.onEvent(snap, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
