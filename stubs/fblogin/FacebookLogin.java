package fblogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessTokenManager;
import com.facebook.FacebookCallback;

import common.LoginHelpers;

import fbcore.AccessTokenInfo;
import fbcore.FacebookConfig;
import fbcore.FacebookError;

import fbutil.LoginRules;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK's login manager. The login activity's result is RESULT_OK with an
 * "access_token" (and "user_id"), RESULT_CANCELED, or any result with an "error_message".
 */
public final class FacebookLogin {
    public static final String TAG = "FacebookLogin";
    private static FacebookLogin instance;

    /** The login preferences ("express_login_allowed"). */
    public final SharedPreferences preferences;
    public final LoginTargetApp targetApp = LoginTargetApp.FACEBOOK;
    private final Context context;

    private FacebookLogin(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    public static synchronized FacebookLogin getInstance() {
        Context context = FacebookConfig.getContext();
        // A new manager is made whenever the application context changes, whereas the SDK keeps
        // one manager for the process.
        if (instance == null || instance.context != context) {
            instance = new FacebookLogin(context);
        }
        return instance;
    }

    /** Logs the end of a login. */
    public static void logComplete(Context context, LoginResultCode code, Map<String, String> results,
            Exception exception, boolean express, LoginRequest request) {
        LoginLogger logger = LoginHelpers.LOGGERS.loggerFor(context);
        if (logger == null || request == null) {
            return;
        }
        Bundle params = LoginRules.newAuthBundle(request.authId);
        params.putString("2_result", code.value);
        if (exception != null && exception.getMessage() != null) {
            params.putString("5_error_message", exception.getMessage());
        }
        logger.eventLogger.logEvent(params, "fb_mobile_login_complete");
    }

    /** Takes the login activity's result: a token becomes the current one and goes to the callback. */
    public void onActivityResult(int resultCode, Intent data, FacebookCallback callback) {
        // Results are read here from plain "error_message" and "access_token" extras, whereas the
        // SDK's login activity returns a parcelled login result.
        String error = data == null ? null : data.getStringExtra("error_message");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (error == null && resultCode == Activity.RESULT_OK && token != null) {
            AccessTokenInfo accessToken = new AccessTokenInfo(token, data.getStringExtra("user_id"));
            AccessTokenManager.Companion.getInstance().setCurrentAccessToken(accessToken, true);
            if (callback != null) {
                callback.onSuccess(accessToken);
            }
        } else if (error == null && resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (callback != null) {
            callback.onError(new FacebookError(error != null ? error : "Unexpected login result " + resultCode));
        }
    }
}
