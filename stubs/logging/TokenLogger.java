package logging;

import android.util.Log;

/** Stand-in for Firebase's tagged logger. */
public final class TokenLogger {
    public final String tag;

    public TokenLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        // Skips Firebase's isLoggable check.
        Log.v(tag, message);
    }
}
