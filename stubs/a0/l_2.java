package a0;

/** Stand-in for the Facebook SDK's authentication (OpenID) token: the current one, in memory. */
public final class l_2 {
    public static l_2 current;

    public final String token;

    public l_2(String token) {
        this.token = token;
    }

    public static void C(l_2 token) {
        current = token;
    }
}
