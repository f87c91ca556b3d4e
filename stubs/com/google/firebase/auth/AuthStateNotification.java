package com.google.firebase.auth;

/** Stand-in for Firebase Auth's listener call: kind 9 tells an auth-state listener of the current state. */
public final class AuthStateNotification implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public AuthStateNotification(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        if (kind == 9) {
            ((FirebaseAuth.AuthStateListener) b).onAuthStateChanged((FirebaseAuth) a);
        }
    }
}
