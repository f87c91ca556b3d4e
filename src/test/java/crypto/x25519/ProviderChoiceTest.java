/*
 * Checks which security Provider the x25519 code picks by name, in strict and lenient modes.
 * Before each test, every installed provider whose name is in OPENSSL is recorded with its 1-based
 * position and then removed, so each test starts with none of those names installed. After each
 * test, the test's own providers are removed, the strict flag is cleared and the recorded ones are
 * put back. The tests add throwaway providers that each serve one service type, which steers the
 * choice.
 */
package crypto.x25519;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import config.SystemFlags;
import engine.ProviderSelector;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProviderChoiceTest {
    private static Provider provider(String name, String type) {
        // Provider's constructors are protected, so an empty anonymous subclass is needed. The
        // single put entry makes the provider advertise a service of the given type under a dummy
        // class name.
        Provider p = new Provider(name, "1", name) {
        };
        p.put(type + ".Test", "none");
        return p;
    }

    /**
     * An index k into this array is also the index into installed and positions.
     */
    private static final String[] OPENSSL = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
    private final Provider[] installed = new Provider[3];
    /**
     * Positions are 1-based, as Security.insertProviderAt expects. For example, a provider at
     * index 2 of getProviders() is saved as 3.
     */
    private final int[] positions = new int[3];

    // The host may have installed one of these (Robolectric installs Conscrypt): set it aside meanwhile.
    @Before
    public void setInstalledProvidersAside() {
        Provider[] all = Security.getProviders();
        for (int i = 0; i < all.length; i++) {
            int k = Arrays.asList(OPENSSL).indexOf(all[i].getName());
            if (k >= 0) {
                installed[k] = all[i];
                positions[k] = i + 1;
            }
        }
        removeOpenSslProviders();
    }

    private static void removeOpenSslProviders() {
        for (String name : OPENSSL) {
            Security.removeProvider(name);
        }
    }

    @After
    public void reinstallHostProviders() {
        // The test's own copies are removed first, because insertProviderAt does nothing while a
        // provider of the same name is installed.
        removeOpenSslProviders();
        SystemFlags.strictProviders.set(false);
        for (int k = 0; k < 3; k++) {
            if (installed[k] != null) {
                Security.insertProviderAt(installed[k], positions[k]);
            }
        }
    }

    @Test
    public void strictModeFailsWithoutAServingProvider() throws Exception {
        SystemFlags.strictProviders.set(true);
        ProviderFactory strict = new CryptoProviderSelector(new ProviderSelector(28)).provider;
        try {
            // With no provider of these names installed, strict mode throws instead of falling
            // back.
            strict.createProvider();
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("No good Provider found.", e.getMessage());
        }
        // One that does not serve signatures is skipped; the first that serves wins.
        Security.addProvider(provider("GmsCore_OpenSSL", "Cipher"));
        Provider conscrypt = provider("Conscrypt", "Signature");
        Security.addProvider(conscrypt);
        assertSame(conscrypt, strict.createProvider());
        Provider android = provider("AndroidOpenSSL", "Signature");
        Security.addProvider(android);
        assertSame(android, strict.createProvider());
    }

    @Test
    public void lenientModesFallBackToAnInstalledProvider() throws Exception {
        // Lenient mode, with none of the names installed, still returns some installed provider
        // that serves Signature.
        Object chosen = new CryptoProviderSelector(new ProviderSelector(28)).provider.createProvider();
        assertTrue(((Provider) chosen).getServices().stream().anyMatch(s -> s.getType().equals("Signature")));
        // The factory alone gives the same fallback as the selector. Once AndroidOpenSSL is
        // installed, it returns that provider instead.
        ProviderFactory android = new OpenSslProviderFactory(new ProviderSelector(28), 0);
        assertSame(chosen, android.createProvider());
        Provider openSsl = provider("AndroidOpenSSL", "Signature");
        Security.addProvider(openSsl);
        assertSame(openSsl, android.createProvider());
    }
}
