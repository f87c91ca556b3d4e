package fblogin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for the Facebook SDK's login logger: login events go to the log, not to a server. */
public final class LoginLogger {
    /** The installed Facebook app's version, or null. */
    public final String facebookVersion;
    public final EventLogger eventLogger;

    public LoginLogger(Context context, String applicationId) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        this.facebookVersion = version;
        this.eventLogger = new EventLogger(applicationId);
    }

    public static final class EventLogger {
        public final String applicationId;

        public EventLogger(String applicationId) {
            this.applicationId = applicationId;
        }

        public void logEvent(Bundle params, String eventName) {
            Log.i("LoginLogger", eventName + " " + applicationId + " " + params);
        }
    }
}
