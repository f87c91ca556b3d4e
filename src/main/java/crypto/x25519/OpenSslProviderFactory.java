/*
 * Asks the selector to create its object with the first JCA provider that works, trying named
 * providers in a fixed order. Mode 0 tries GmsCore_OpenSSL, then AndroidOpenSSL, and calls
 * create(null) if neither is installed or both fail. Mode 1, and any other value, also tries
 * Conscrypt and throws when none succeeds.
 */
package crypto.x25519;

import engine.ProviderSelector;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;

public final class OpenSslProviderFactory implements ProviderFactory {
    public int mode;
    public final ProviderSource delegate;

    public OpenSslProviderFactory(ProviderSelector delegate, int mode) {
        // Any mode other than 1 is stored as 0; the three-argument constructor keeps the value as
        // given.
        this.mode = mode == 1 ? 1 : 0;
        this.delegate = delegate;
    }

    @Override
    public final Object createProvider() throws GeneralSecurityException {
        ProviderSource providerSource = this.delegate;
        switch (this.mode) {
            case 0:
                Exception firstException = null;
                String[] preferred = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
                ArrayList<Provider> available = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    // Security.getProvider returns null for a name that is not installed, so only
                    // installed providers are tried.
                    Provider p = Security.getProvider(preferred[i]);
                    if (p != null) {
                        available.add(p);
                    }
                }
                for (Provider p2 : available) {
                    try {
                        // The first provider whose create call returns wins; a failure moves on to
                        // the next name.
                        return ((ProviderSelector) providerSource).create(p2);
                    } catch (Exception others) {
                        if (firstException == null) {
                            firstException = others;
                        }
                    }
                }
                return ((ProviderSelector) providerSource).create(null);
            default:
                Exception firstException2 = null;
                String[] preferred2 = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
                ArrayList<Provider> available2 = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    Provider p3 = Security.getProvider(preferred2[i]);
                    if (p3 != null) {
                        available2.add(p3);
                    }
                }
                Iterator<Provider> it = available2.iterator();
                while (it.hasNext()) {
                    Provider p4 = it.next();
                    try {
                        return ((ProviderSelector) providerSource).create(p4);
                    } catch (Exception others2) {
                        if (firstException2 == null) {
                            firstException2 = others2;
                        }
                    }
                }
                // The cause is the first failure, or null when none of the three providers is
                // installed.
                throw new GeneralSecurityException("No good Provider found.", firstException2);
        }
    }

    public OpenSslProviderFactory(ProviderSelector delegate, int mode, int i) {
        this.mode = mode;
        this.delegate = delegate;
    }
}
