package shared;

import core.AuthUser;

/** Stand-in for Firebase Auth's sign-in result. */
public final class SignInResult {
    public final AuthUser user;

    public SignInResult(AuthUser user) {
        this.user = user;
    }
}
