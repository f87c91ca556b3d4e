package app.editor.support;

import com.google.firebase.auth.FirebaseAuth;

import io.talnetor.editor.EditorActivity;

public final class ActivityHolder implements FirebaseAuth.AuthStateListener {
    public final EditorActivity activity;

    public ActivityHolder(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        activity.syncPurchasesUser();
    }
}
