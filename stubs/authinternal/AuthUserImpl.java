package authinternal;

import android.util.Base64;

import core.AuthUser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Auth's user. Its uid comes from the provider and the account's subject (the "sub" of
 * a JWT token, else the token itself); its id token is an unsigned JWT, as no server signs one here.
 */
public final class AuthUserImpl extends AuthUser {
    public final String appName;
    public final String providerId;
    /** The user's info; {@code info.uid} is the uid. */
    public final UserInfo info;
    public final String idToken;

    public AuthUserImpl(String appName, String providerId, String providerToken) {
        this.appName = appName;
        this.providerId = providerId;
        this.info = new UserInfo(uidFor(providerId + ":" + subjectOf(providerToken)));
        this.idToken = unsignedToken(info.uid, providerId);
    }

    private static String subjectOf(String token) {
        String[] parts = token.split("\\.");
        try {
            if (parts.length == 3) {
                String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
                return new JSONObject(payload).optString("sub", token);
            }
        } catch (IllegalArgumentException | JSONException ignored) {
        }
        return token;
    }

    private static String uidFor(String subject) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(subject.getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            // Fourteen digest bytes make a 28-character lowercase hex uid, the length of the uids
            // Firebase itself assigns.
            for (int i = 0; i < 14; i++) {
                uid.append(String.format("%02x", digest[i]));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unsignedToken(String uid, String providerId) {
        long now = System.currentTimeMillis() / 1000;
        try {
            // Carries only sub, user_id, iat, exp and the sign-in provider, while a
            // Firebase-issued ID token also has iss, aud and auth_time, so code reading those
            // claims finds nothing here.
            JSONObject payload = new JSONObject().put("sub", uid).put("user_id", uid).put("iat", now)
                    .put("exp", now + 3600).put("firebase", new JSONObject().put("sign_in_provider", providerId));
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static final class UserInfo {
        /** The uid. */
        public final String uid;

        public UserInfo(String uid) {
            this.uid = uid;
        }
    }
}
