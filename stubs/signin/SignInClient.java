package signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import playservices.PlayServicesCheck;

/** Stand-in for Google Sign-In's client: its options, how the sign-in runs, and sign-out. */
public final class SignInClient {
    public final Activity activity;
    public final GoogleSignInOptions options;

    public SignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public Object getApiOptions() {
        return options;
    }

    /** 4: through Play services; 3: the fallback sign-in, when Play services are not available. */
    public int getSignInMode() {
        return PlayServicesCheck.INSTANCE.getStatus(activity) == 0 ? 4 : 3;
    }

    /** No account is kept by this stand-in: sign-out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
