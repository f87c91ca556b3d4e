package config;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the crypto library's switches: strictProviders limits JCE providers to the OpenSSL ones. */
public final class SystemFlags {
    public static final AtomicBoolean strictProviders = new AtomicBoolean(false);

    private SystemFlags() {
    }
}
