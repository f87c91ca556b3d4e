package fblogin;

/** Stand-in for the Facebook SDK's login behavior. */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
