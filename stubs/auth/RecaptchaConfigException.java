package auth;

/** Stand-in for Firebase's error in fetching the reCAPTCHA configuration. */
public class RecaptchaConfigException extends Exception {
    public RecaptchaConfigException(String message) {
        super(message);
    }
}
