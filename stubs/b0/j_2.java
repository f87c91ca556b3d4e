package b0;

import android.content.Context;

/** Stand-in for androidx core's ContextCompat: whether this app holds a permission. */
public final class j_2 {
    private j_2() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
