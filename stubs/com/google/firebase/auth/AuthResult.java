/*
 * Stand-in for firebase-auth's AuthResult (the outcome of a sign-in); see FirebaseAuth here. No sign-in
 * succeeds with the stand-in, so nothing ever holds one.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
