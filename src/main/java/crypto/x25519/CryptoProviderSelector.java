/*
 * Builds one provider factory per selector at class load and picks the factory by environment.
 * OpenSslProviderFactory is used in mode 1 when the strictProviders flag is set and in mode 0 on
 * the Android runtime; DefaultProviderFactory is used elsewhere.
 */
package crypto.x25519;

import config.SystemFlags;
import engine.ProviderSelector;
import factory.DefaultProviderFactory;

public final class CryptoProviderSelector {
    public static final CryptoProviderSelector SIGNATURE;
    public final ProviderFactory provider;

    // The other selectors are created but not kept.
    static {
        new CryptoProviderSelector(new ProviderSelector(23));
        new CryptoProviderSelector(new ProviderSelector(27));
        new CryptoProviderSelector(new ProviderSelector(29));
        SIGNATURE = new CryptoProviderSelector(new ProviderSelector(28));
        new CryptoProviderSelector(new ProviderSelector(24));
        new CryptoProviderSelector(new ProviderSelector(26));
        new CryptoProviderSelector(new ProviderSelector(25));
    }

    public CryptoProviderSelector(ProviderSelector selector) {
        if (SystemFlags.strictProviders.get()) {
            this.provider = new OpenSslProviderFactory(selector, 1);
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            this.provider = new OpenSslProviderFactory(selector, 0);
        } else {
            this.provider = new DefaultProviderFactory(selector);
        }
    }
}
