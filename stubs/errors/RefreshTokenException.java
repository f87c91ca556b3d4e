package errors;

/** Stand-in for Firebase's failure to refresh a token. */
public class RefreshTokenException extends Exception {
    public RefreshTokenException(String message) {
        super(message);
    }
}
