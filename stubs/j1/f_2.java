package j1;

import fbcore.AccessTokenInfo;

/** Stand-in for the Facebook SDK's access token manager: the current access token, in memory. */
public final class f_2 {
    public static final Companion f = new Companion();
    private static final f_2 INSTANCE = new f_2();

    public AccessTokenInfo current;

    /** Sets the current token; nothing is kept past the process, so {@code save} changes nothing. */
    public void c(AccessTokenInfo token, boolean save) {
        current = token;
    }

    public static final class Companion {
        public f_2 n() {
            return INSTANCE;
        }
    }
}
