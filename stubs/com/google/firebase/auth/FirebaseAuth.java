package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import authinternal.AuthUserImpl;
import authinternal.IdpFlowState;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import core.AuthUser;

import firebase.AuthApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import shared.SignInResult;


/**
 * Stand-in for Firebase Auth: the signed-in user, sign-in from a provider's token, sign-out and id tokens.
 * No network: a provider's token is taken as given.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** The app. */
    public final AuthApp app;
    /** The auth-state listeners. */
    public final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** The signed-in user, or null. */
    public AuthUser currentUser;
    /** The web sign-in state. */
    public final IdpFlowState idpFlow = new IdpFlowState();
    /** Runs listener calls on the main thread. */
    public final Executor listenerExecutor = command -> new Handler(Looper.getMainLooper()).post(command);
    public String tenantId;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth(AuthApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(AuthApp.forName(AuthApp.DEFAULT_NAME));
    }

    public static synchronized FirebaseAuth getInstance(AuthApp app) {
        if (instance == null) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /** The tenant id. */
    public String getTenantId() {
        return tenantId;
    }

    /** Signs in with a Google credential. */
    public Task<SignInResult> signInWithCredential(GoogleAuthCredential credential) {
        return Tasks.forResult(signInWith("google.com", credential.idToken));
    }

    /** Signs out; a kept web sign-in answer goes too. */
    public void signOut() {
        currentUser = null;
        idpFlow.cachedResult.task = null;
        notifyListeners();
    }

    /** The user's id token. */
    public Task<GetTokenResult> getAccessToken(AuthUser user, boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(((AuthUserImpl) user).idToken));
    }

    /** Signs in the account that the provider's token names, and tells the listeners. */
    public SignInResult signInWith(String providerId, String providerToken) {
        AuthUserImpl user = new AuthUserImpl(app.name, providerId, providerToken);
        currentUser = user;
        notifyListeners();
        return new SignInResult(user);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            listenerExecutor.execute(new AuthStateNotification(9, this, listener));
        }
    }
}
