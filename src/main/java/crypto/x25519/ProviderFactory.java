/*
 * Creates an object for its provider, or throws GeneralSecurityException when it cannot.
 */
package crypto.x25519;

import java.security.GeneralSecurityException;

public interface ProviderFactory {
    Object createProvider() throws GeneralSecurityException;
}
