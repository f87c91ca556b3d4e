package events;

import android.content.Context;

/** Stand-in for an analytics SDK's setting of which id events are kept under: the app's package. */
public final class CacheConfig {
    public static final CacheConfig DEFAULT = new CacheConfig();

    public String resolve(Context context) {
        return context.getPackageName();
    }
}
