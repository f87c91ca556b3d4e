package com.google.firebase.auth;

/** Stand-in for Firebase Auth's listener call: kind 9 tells an auth-state listener of the current state. */
public final class AuthStateNotification implements Runnable {
    public final int kind;
    public final Object auth;
    public final Object listener;

    public AuthStateNotification(int kind, Object auth, Object listener) {
        this.kind = kind;
        this.auth = auth;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (kind == 9) {
            ((FirebaseAuth.AuthStateListener) listener).onAuthStateChanged((FirebaseAuth) auth);
        }
    }
}
