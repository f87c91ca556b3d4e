package com.facebook;

/** Stand-in for the Facebook SDK's profile manager: the current profile, in memory. */
public final class ProfileManager {
    public static final Companion Companion = new Companion();
    private static final ProfileManager INSTANCE = new ProfileManager();

    public Profile current;

    /** Sets the current profile; nothing is kept past the process, so {@code save} changes nothing. */
    public void setCurrentProfile(Profile profile, boolean save) {
        current = profile;
    }

    public static final class Companion {
        public ProfileManager getInstance() {
            return INSTANCE;
        }
    }
}
