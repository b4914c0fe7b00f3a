// Stand-in for com.google.firebase.auth (not served here): signs in against the seed file's members
// (firebase_user / firebase_password; uid = member_firebase_uid) and remembers the signed-in uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.StubSeed;
import com.google.gson.JsonObject;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile String uid;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() { return INSTANCE; }

    /** The signed-in user's uid, or null when signed out. */
    public String getUid() { return uid; }

    /**
     * Empty or null input fails the task here, where Firebase throws IllegalArgumentException; the
     * task is also already complete on return, not completed later.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        String found = null;
        if (email != null && !email.isEmpty() && password != null && !password.isEmpty()) {
            for (JsonObject m : StubSeed.members()) {
                String memberUid = StubSeed.str(m, "member_firebase_uid");
                if (email.trim().equalsIgnoreCase(StubSeed.str(m, "firebase_user"))
                        && password.equals(StubSeed.str(m, "firebase_password")) && !memberUid.isEmpty()) {
                    found = memberUid;
                    break;
                }
            }
        }
        if (found == null) {
            result.setException(new FirebaseException("The email or password is invalid."));
        } else {
            uid = found;
            result.setResult(new AuthResult() { });
        }
        return result.getTask();
    }

    public void signOut() { uid = null; }
}
