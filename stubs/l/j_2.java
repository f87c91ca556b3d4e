package l;

import com.google.firebase.auth.FirebaseAuth;

/** Stand-in for Firebase Auth's listener call: kind 9 tells an auth-state listener of the current state. */
public final class j_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public j_2(int kind, Object a, Object b) {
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
