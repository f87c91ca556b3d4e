/*
 * Turns a GroupElement into a PrecomputedPoint holding y+x, y−x and t·2d. It also keeps a copy of
 * the point's z in t2d, and loadFrom multiplies its input by that value instead of copying it.
 */
package crypto.x25519;

import field.FieldOps;

public final class CachedPoint extends PrecomputedPoint {
    public final long[] t2d;

    public CachedPoint(GroupElement p) {
        super(new long[10], new long[10], new long[10]);
        this.t2d = new long[10];
        long[] x = (long[]) p.point.x;
        long[] y = (long[]) p.point.y;
        FieldOps.sum(this.yPlusX, y, x);
        FieldOps.sub(this.yMinusX, y, x);
        System.arraycopy((long[]) p.point.z, 0, this.t2d, 0, 10);
        FieldOps.mult(this.xy2d, p.t, Curve25519Constants.twoDLimbs);
    }

    @Override
    public final void loadFrom(long[] output, long[] input) {
        FieldOps.mult(output, input, this.t2d);
    }
}
