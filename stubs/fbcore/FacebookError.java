package fbcore;

/** Stand-in for the Facebook SDK's exception. */
public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
