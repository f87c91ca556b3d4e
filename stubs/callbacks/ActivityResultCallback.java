package callbacks;

import android.content.Intent;

/** Stand-in for the Facebook SDK's activity-result callback, registered by request code. */
public interface ActivityResultCallback {
    void onActivityResult(Intent data, int resultCode);
}
