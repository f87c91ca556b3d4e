package androidx.core.app;

import android.app.Activity;

/** Stand-in for androidx core's ActivityCompat.requestPermissions: the answer comes to onRequestPermissionsResult. */
public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
