package fbutil;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's login rules: which permissions publish, and the login log's fields. */
public final class LoginRules {
    private static final Set<String> OTHER_PUBLISH_PERMISSIONS =
            new HashSet<>(Arrays.asList("ads_management", "create_event", "rsvp_event"));

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || OTHER_PUBLISH_PERMISSIONS.contains(permission));
    }

    /**
     * The SDK also presets result, method, error and extras as empty strings; only the id and
     * timestamp are set here.
     */
    public static Bundle newAuthBundle(String authLoggerId) {
        Bundle bundle = new Bundle();
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        bundle.putString("0_auth_logger_id", authLoggerId);
        return bundle;
    }
}
