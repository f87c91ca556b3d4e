package com.facebook;

/** Stand-in for the Facebook SDK's authentication (OpenID) token: the current one, in memory. */
public final class AuthenticationToken {
    public static AuthenticationToken current;

    public final String token;

    public AuthenticationToken(String token) {
        this.token = token;
    }

    public static void setCurrentAuthenticationToken(AuthenticationToken token) {
        current = token;
    }
}
