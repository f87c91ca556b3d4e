package geometry;

import java.util.Arrays;

/** Stand-in for the curve library's point holder: the X, Y and Z coordinates, each ten field limbs. */
public final class ExtendedPoint {
    public final long[] x;
    public final long[] y;
    public final long[] z;

    public ExtendedPoint() {
        this.x = new long[10];
        this.y = new long[10];
        this.z = new long[10];
    }

    public ExtendedPoint(ExtendedPoint other) {
        this.x = Arrays.copyOf(other.x, 10);
        this.y = Arrays.copyOf(other.y, 10);
        this.z = Arrays.copyOf(other.z, 10);
    }
}
