package events;

import java.util.Objects;

/** Stand-in for an analytics SDK's key of app events: an access token and an app id. */
public final class AccessTokenKey {
    public final String accessToken;
    public final String applicationId;

    public AccessTokenKey(String accessToken, String applicationId) {
        this.accessToken = accessToken;
        this.applicationId = applicationId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccessTokenKey && Objects.equals(accessToken, ((AccessTokenKey) o).accessToken)
                && Objects.equals(applicationId, ((AccessTokenKey) o).applicationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessToken, applicationId);
    }
}
