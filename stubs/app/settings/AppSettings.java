package app.settings;

/** Stand-in for the analytics SDK's settings fetched for an app: whether its view indexing is enabled. */
public final class AppSettings {
    public final boolean enabled;

    public AppSettings(boolean enabled) {
        this.enabled = enabled;
    }
}
