package auth;

/** Stand-in for Firebase's holder of the token refresher. */
public final class RefreshHolder {
    public final Object refresher;

    public RefreshHolder(Object refresher) {
        this.refresher = refresher;
    }
}
