package fbcore;

import java.util.Date;

/** Stand-in for the Facebook SDK's access token. */
public final class AccessTokenInfo {
    public static final Date DEFAULT_EXPIRATION = new Date(Long.MAX_VALUE);

    public final String token;
    public final String userId;

    public AccessTokenInfo(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }
}
