// Stand-in for com.google.firebase.auth (not served here): the result of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
