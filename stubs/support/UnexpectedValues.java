package support;

/** Stand-in for a library helper that stands where code for a value of a type the app never has was removed. */
public final class UnexpectedValues {
    private UnexpectedValues() {
    }

    public static void fail(Object value) {
        throw new IllegalStateException("Unexpected value: " + value);
    }
}
