package u3;

/** Stand-in for Firebase Auth's Google credential. */
public final class m_2 {
    public final String idToken;
    public final String accessToken;

    public m_2(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
