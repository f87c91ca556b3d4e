package androidx.core.content;

import android.content.Context;

/** Stand-in for androidx core's ContextCompat: whether this app holds a permission. */
public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
