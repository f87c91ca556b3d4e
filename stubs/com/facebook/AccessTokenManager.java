package com.facebook;

import fbcore.AccessTokenInfo;

/** Stand-in for the Facebook SDK's access token manager: the current access token, in memory. */
public final class AccessTokenManager {
    public static final Companion Companion = new Companion();
    private static final AccessTokenManager INSTANCE = new AccessTokenManager();

    public AccessTokenInfo current;

    /** Sets the current token; nothing is kept past the process, so {@code save} changes nothing. */
    public void setCurrentAccessToken(AccessTokenInfo token, boolean save) {
        current = token;
    }

    public static final class Companion {
        public AccessTokenManager getInstance() {
            return INSTANCE;
        }
    }
}
