package fblogin;

/** Stand-in for the Facebook SDK's PKCE challenge method. */
public enum CodeChallengeMethod {
    S256,
    PLAIN
}
