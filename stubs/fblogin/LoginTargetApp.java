package fblogin;

/** Stand-in for the Facebook SDK's login target app. */
public enum LoginTargetApp {
    FACEBOOK("facebook");

    public final String value;

    LoginTargetApp(String value) {
        this.value = value;
    }
}
