package sdk;

import android.content.Context;

/** Stand-in for an SDK's holder of the application context, set when the SDK starts. */
public final class AppContextHolder {
    public static Context appContext;

    private AppContextHolder() {
    }

    public static Context getAppContext() {
        return appContext;
    }
}
