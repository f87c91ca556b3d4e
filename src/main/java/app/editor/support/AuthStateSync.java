/*
 * Listens for Firebase sign-in changes and, on each one, has the editor activity sync the user
 * tied to purchases.
 */
package app.editor.support;

import com.google.firebase.auth.FirebaseAuth;

import io.talnetor.editor.EditorActivity;

public final class AuthStateSync implements FirebaseAuth.AuthStateListener {
    public final EditorActivity activity;

    public AuthStateSync(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        activity.syncPurchasesUser();
    }
}
