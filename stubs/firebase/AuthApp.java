package firebase;

/** Stand-in for the Firebase app: its name and options. No key is set: nothing goes to the network. */
public final class AuthApp {
    public static final String DEFAULT_NAME = "[DEFAULT]";
    private static final AuthApp DEFAULT = new AuthApp(DEFAULT_NAME, new Options(null));

    public final String name;
    public final Options options;

    private AuthApp(String name, Options options) {
        this.name = name;
        this.options = options;
    }

    public static AuthApp forName(String name) {
        if (!DEFAULT_NAME.equals(name)) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return DEFAULT;
    }

    /** Apps are never deleted in this stand-in. */
    public void checkNotDeleted() {
    }

    public static final class Options {
        public final String apiKey;

        public Options(String apiKey) {
            this.apiKey = apiKey;
        }
    }
}
