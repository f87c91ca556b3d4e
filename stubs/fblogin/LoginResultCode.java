package fblogin;

/** Stand-in for the Facebook SDK's login result code. */
public enum LoginResultCode {
    ERROR("error");

    public final String value;

    LoginResultCode(String value) {
        this.value = value;
    }
}
