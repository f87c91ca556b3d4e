/*
 * Validates a PKCE code verifier and derives its S256 challenge; the SDK's plain challenge method
 * is absent.
 */
package pkce;

import android.util.Base64;

import fbcore.FacebookError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the Facebook SDK's PKCE helpers (RFC 7636). */
public final class CodeVerifiers {
    private CodeVerifiers() {
    }

    /** 43 to 128 characters from [-._~A-Za-z0-9]. */
    public static boolean isValid(String codeVerifier) {
        return codeVerifier != null && codeVerifier.length() >= 43 && codeVerifier.length() <= 128
                && codeVerifier.matches("[-._~A-Za-z0-9]+");
    }

    /** The S256 challenge: the verifier's SHA-256, base64url without padding. */
    public static String challengeFor(String codeVerifier) {
        if (!isValid(codeVerifier)) {
            throw new FacebookError("Invalid Code Verifier.");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new FacebookError(e.getMessage());
        }
    }
}
