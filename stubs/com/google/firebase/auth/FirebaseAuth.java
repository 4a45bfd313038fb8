/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the Maven registry does not
 * serve. Sign-in services are not rebuilt: this one is always signed out, and an anonymous sign-in fails as it
 * does without a reachable Firebase project, so the caller's failure path runs. Only the members the app calls.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.forException(new IllegalStateException("Firebase sign-in is not available here"));
    }
}
