package y1;

import android.content.Intent;

/** Stand-in for the Facebook SDK's activity-result callback, registered by request code. */
public interface g_2 {
    void a(Intent data, int resultCode);
}
