package fblogin;

import android.content.Intent;

import com.facebook.FacebookCallback;

/** Stand-in for the Facebook SDK's registered login callback: hands the login result to the caller's callback. */
public final class LoginCallbackHandler implements callbacks.ActivityResultCallback {
    public final FacebookLogin loginManager;
    public final FacebookCallback callback;

    public LoginCallbackHandler(FacebookLogin loginManager, FacebookCallback callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public void onActivityResult(Intent data, int resultCode) {
        loginManager.onActivityResult(resultCode, data, callback);
    }
}
