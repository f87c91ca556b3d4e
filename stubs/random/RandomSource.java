package random;

import java.security.SecureRandom;

/** Stand-in for the Kotlin runtime's Random, drawing from SecureRandom. */
public final class RandomSource {
    private final SecureRandom random = new SecureRandom();

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
