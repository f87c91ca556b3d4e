package app.checks;

/** Stand-in for the analytics SDK's null checks on parameters and on values the code relies on. */
public final class Checks {
    private Checks() {
    }

    public static void requireParam(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }

    public static void requireValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
