package curve;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Stand-in for the curve library's affine point: x and y as BigInteger values modulo the field prime. */
public final class ModularPoint {
    public Object x;
    public Object y;

    public ModularPoint(DefaultConstructorMarker marker) {
    }
}
