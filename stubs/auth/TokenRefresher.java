package auth;

import android.os.Handler;

import logging.TokenLogger;

/** Stand-in for Firebase's token refresher: the back-off state and where the next refresh is posted. */
public final class TokenRefresher {
    public static final TokenLogger logger = new TokenLogger("TokenRefresher");

    public final Handler handler;
    public final Runnable refreshTask;
    public volatile long delaySeconds;
    public volatile long nextRefreshMillis;

    public TokenRefresher(Handler handler, Runnable refreshTask) {
        this.handler = handler;
        this.refreshTask = refreshTask;
    }
}
