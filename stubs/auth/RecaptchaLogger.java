package auth;

/** Stand-in for Firebase's tagged logger. */
public final class RecaptchaLogger {
    public final String tag;

    public RecaptchaLogger(String tag) {
        this.tag = tag;
    }
}
