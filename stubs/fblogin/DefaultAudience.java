package fblogin;

/** Stand-in for the Facebook SDK's default audience. */
public enum DefaultAudience {
    FRIENDS
}
