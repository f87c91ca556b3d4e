package u3;

/** Stand-in for Firebase Auth's id token result. */
public final class k_2 {
    /** The id token. */
    public final String a;

    public k_2(String token) {
        this.a = token;
    }
}
