package app.sdk;

/** Stand-in for the analytics SDK's user settings: switches kept in memory, each set to its default when first loaded. */
public final class UserSettings {
    public static final Feature feature = new Feature(true);

    private static boolean loaded;

    private UserSettings() {
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            if (feature.value == null) {
                feature.value = feature.defaultValue;
            }
        }
    }

    /** One switch: its value once loaded or set by the user, else null. */
    public static final class Feature {
        public final boolean defaultValue;
        public volatile Boolean value;

        Feature(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean isEnabled() {
            Boolean current = value;
            if (current == null) {
                throw new IllegalStateException("User settings are not loaded");
            }
            return current;
        }
    }
}
