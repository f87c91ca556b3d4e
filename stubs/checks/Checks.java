package checks;

/** Stand-in for the Kotlin runtime's null checks that the libraries' compiled code calls. */
public final class Checks {
    private Checks() {
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
