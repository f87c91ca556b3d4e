package com.google.firebase.auth.internal;

import android.app.Activity;
import android.content.Intent;

import authinternal.IdpResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Stand-in for Firebase Auth's web sign-in activity. No browser opens: the provider's answer arrives as a new
 * intent (a test delivers it), which is handed back to the waiting receiver, or kept for an hour when none waits.
 */
public class GenericIdpActivity extends Activity {
    @Override
    protected void onNewIntent(Intent answer) {
        super.onNewIntent(answer);
        Intent result = new Intent("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT").putExtras(answer);
        if (!result.hasExtra(IdpResultReceiver.EXTRA_PROVIDER_ID)) {
            result.putExtra(IdpResultReceiver.EXTRA_PROVIDER_ID,
                    getIntent().getStringExtra(IdpResultReceiver.EXTRA_PROVIDER_ID));
        }
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(result)) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.idpFlow.cachedResult.task = IdpResultReceiver.resultOf(auth, result);
            auth.idpFlow.cachedResult.createdAt = System.currentTimeMillis();
        }
        finish();
    }
}
