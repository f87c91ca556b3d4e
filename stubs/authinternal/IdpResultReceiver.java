package authinternal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzadz;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import receivers.ReceiverState;

import shared.SignInResult;

/**
 * Stand-in for Firebase Auth's web sign-in receiver: takes the result that the web sign-in activity hands back
 * (a failure Status, or the provider's token) and completes the waiting task with it.
 */
public final class IdpResultReceiver extends BroadcastReceiver {
    public static final String EXTRA_STATUS = "com.google.firebase.auth.internal.STATUS";
    public static final String EXTRA_PROVIDER_TOKEN = "com.google.firebase.auth.internal.VERIFY_ASSERTION_REQUEST";
    public static final String EXTRA_PROVIDER_ID = "com.google.firebase.auth.KEY_PROVIDER_ID";

    private final ReceiverState state;
    private final Activity activity;
    private final TaskCompletionSource<SignInResult> source;
    private final FirebaseAuth auth;

    public IdpResultReceiver(ReceiverState state, Activity activity, TaskCompletionSource<SignInResult> source,
            FirebaseAuth auth) {
        this.state = state;
        this.activity = activity;
        this.source = source;
        this.auth = auth;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        state.registered = false;
        state.receiver = null;
        Task<SignInResult> result = resultOf(auth, intent);
        if (result.isSuccessful()) {
            source.setResult(result.getResult());
        } else {
            source.setException(result.getException());
        }
    }

    /** Signs in with the token in the result, or fails with its Status (an internal error when it has neither). */
    public static Task<SignInResult> resultOf(FirebaseAuth auth, Intent intent) {
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        String token = intent.getStringExtra(EXTRA_PROVIDER_TOKEN);
        if (status == null && token != null) {
            return Tasks.forResult(auth.signInWith(intent.getStringExtra(EXTRA_PROVIDER_ID), token));
        }
        return Tasks.forException(zzadz.zza(status != null ? status : Status.RESULT_INTERNAL_ERROR));
    }
}
