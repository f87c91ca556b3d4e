package fblogin;

import android.content.Intent;

/** Stand-in for the Facebook SDK's static login result callback: takes the result without a caller's callback. */
public final class LoginResultCallback implements y1.g_2 {
    public final FacebookLogin loginManager;

    public LoginResultCallback(FacebookLogin loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void a(Intent data, int resultCode) {
        loginManager.onActivityResult(resultCode, data, null);
    }
}
