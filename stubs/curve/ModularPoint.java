package curve;

import compat.HttpMethods;

/** Stand-in for the curve library's affine point: x and y as BigInteger values modulo the field prime. */
public final class ModularPoint {
    public Object x;
    public Object y;

    public ModularPoint(HttpMethods marker) {
    }
}
