package random;

/** Stand-in for the Kotlin runtime's default Random. */
public final class Randoms {
    public static final RandomSource DEFAULT = new RandomSource();

    private Randoms() {
    }
}
