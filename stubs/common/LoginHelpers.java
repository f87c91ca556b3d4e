package common;

import android.content.Context;

import com.facebook.AccessTokenManager;

import fbcore.FacebookConfig;

import fblogin.LoginLogger;

/** Stand-in for the Facebook SDK's login helpers: whether a token is held, and the login logger. */
public final class LoginHelpers {
    public static final LoginHelpers LOGGERS = new LoginHelpers();

    /** Whether an access token is current, so that a login asks again. */
    public static boolean isReauthorize() {
        return AccessTokenManager.Companion.getInstance().current != null;
    }

    public LoginLogger loggerFor(Context context) {
        return context == null ? null : new LoginLogger(context, FacebookConfig.getApplicationId());
    }
}
