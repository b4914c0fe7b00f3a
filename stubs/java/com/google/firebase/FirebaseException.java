// Stand-in for com.google.firebase (not served here): base of the Firebase stand-ins' exceptions.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) { super(message); }
}
