package app.support;

import android.app.Activity;
import android.view.Window;
import android.view.View;

/** Stand-in for the analytics SDK's view helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The root of the activity's window, or null when it has no window. */
    public static View getRootView(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.getDecorView().getRootView();
    }
}
