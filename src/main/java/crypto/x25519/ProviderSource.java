package crypto.x25519;

/** What OpenSslProviderFactory asks for a provider; the selector behind it does the choosing. */
public interface ProviderSource {
}
