package validate;

import fbcore.FacebookConfig;
import fbcore.FacebookError;

/** Stand-in for the Facebook SDK's check that it was initialized. */
public final class SdkCheck {
    private SdkCheck() {
    }

    public static void ensureInitialized() {
        if (!FacebookConfig.isInitialized()) {
            throw new FacebookError("The SDK has not been initialized: the app has not started.");
        }
    }
}
