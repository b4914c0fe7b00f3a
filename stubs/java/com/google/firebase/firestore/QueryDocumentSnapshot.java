// Stand-in for com.google.firebase.firestore (not served here): a document inside a query result (always exists).
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(JsonObject data) { super(data); }
}
