package fbcore;

/** Stand-in for the Facebook SDK's access token. */
public final class AccessTokenInfo {
    public final String token;
    public final String userId;

    public AccessTokenInfo(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }
}
