package core;

import random.RandomSource;

import ranges.IntSpan;

/** Stand-in for the Kotlin runtime's null checks of parameters and expressions, and random pick from a range. */
public final class Checks {
    private Checks() {
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** A random value from the range, both ends included. */
    public static int randomIn(RandomSource random, IntSpan range) {
        if (range.first > range.last) {
            throw new IllegalArgumentException("Cannot get random in empty range: " + range.first + ".." + range.last);
        }
        return range.first + random.nextInt(range.last - range.first + 1);
    }
}
