// Stand-in for com.google.firebase.firestore (not served here): one document of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() { return id; }

    /** Replaces the document with data's fields (Gson field mapping); the task is already successful. */
    public Task<Void> set(Object data) {
        db.write(collectionPath, id, data);
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, collectionPath + "/" + id + "/" + name);
    }

    /** Delivers the document now and after every write to it, on the main thread. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(collectionPath, id, listener);
    }
}
