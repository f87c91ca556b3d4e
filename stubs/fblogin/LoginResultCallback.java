package fblogin;

import android.content.Intent;

/** Stand-in for the Facebook SDK's static login result callback: takes the result without a caller's callback. */
public final class LoginResultCallback implements callbacks.ActivityResultCallback {
    public final FacebookLogin loginManager;

    public LoginResultCallback(FacebookLogin loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void onActivityResult(Intent data, int resultCode) {
        loginManager.onActivityResult(resultCode, data, null);
    }
}
