package events;

/** Stand-in for a library's null check. */
public final class FieldOps {
    private FieldOps() {
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
