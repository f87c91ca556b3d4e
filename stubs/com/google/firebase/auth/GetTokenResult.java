package com.google.firebase.auth;

/** Stand-in for Firebase Auth's id token result. */
public final class GetTokenResult {
    /** The id token. */
    public final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }
}
