package engine;

import crypto.x25519.ProviderSource;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * Stand-in for the crypto library's engine selector: one kind of JCE engine (23 to 29), and the
 * provider that serves it.
 */
public final class ProviderSelector implements ProviderSource {
    private static final String[] ENGINE_TYPES = {
            "Cipher", "Mac", "KeyAgreement", "KeyPairGenerator", "MessageDigest", "Signature", "KeyFactory"};

    public final String engineType;

    public ProviderSelector(int kind) {
        this.engineType = ENGINE_TYPES[kind - 23];
    }

    /** Returns the given provider if it serves this engine type; for null, the first installed one that does. */
    public Object create(Provider provider) throws GeneralSecurityException {
        if (provider != null) {
            if (serves(provider)) {
                return provider;
            }
            throw new NoSuchAlgorithmException(provider.getName() + " offers no " + engineType);
        }
        for (Provider installed : Security.getProviders()) {
            if (serves(installed)) {
                return installed;
            }
        }
        throw new NoSuchAlgorithmException("No provider offers " + engineType);
    }

    private boolean serves(Provider provider) {
        for (Provider.Service service : provider.getServices()) {
            if (service.getType().equals(engineType)) {
                return true;
            }
        }
        return false;
    }
}
