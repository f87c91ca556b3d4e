package fbcore;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;

import validate.SdkCheck;

/**
 * Stand-in for the Facebook SDK's settings: the app's context and id, and the login request code. The SDK
 * starts itself with the process's application, as the library does when the app starts.
 */
public final class FacebookConfig {
    public static final HashSet<String> behaviors = new HashSet<>();
    public static int requestCodeOffset = 0xface;

    private FacebookConfig() {
    }

    public static boolean isInitialized() {
        return ActivityThread.currentApplication() != null;
    }

    public static Context getContext() {
        SdkCheck.ensureInitialized();
        return ActivityThread.currentApplication();
    }

    /** The app id from the manifest's "com.facebook.sdk.ApplicationId" meta-data, or null. */
    public static String getApplicationId() {
        Context app = getContext();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
