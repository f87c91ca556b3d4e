package factory;

import crypto.x25519.ProviderFactory;
import engine.ProviderSelector;

import java.security.GeneralSecurityException;

/** Stand-in for the crypto library's default policy: the first installed provider that serves the engine. */
public final class DefaultProviderFactory implements ProviderFactory {
    public final ProviderSelector selector;

    public DefaultProviderFactory(ProviderSelector selector) {
        this.selector = selector;
    }

    @Override
    public Object createProvider() throws GeneralSecurityException {
        return selector.create(null);
    }
}
