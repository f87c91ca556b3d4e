package signinutil;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import com.google.android.gms.common.logging.Logger;

/** Stand-in for Google Sign-In's intent helper: the intent that starts the sign-in activity. */
public final class SignInIntents {
    public static final Logger LOG = new Logger("SignInIntents");

    private SignInIntents() {
    }

    /** The sign-in request for this app; its result comes back to the caller's onActivityResult. */
    public static Intent createIntent(Context context, GoogleSignInOptions options) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.uri);
        }
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClassName(context, SignInActivity.class.getName());
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putStringArrayListExtra("scopes", scopes);
        return intent;
    }
}
