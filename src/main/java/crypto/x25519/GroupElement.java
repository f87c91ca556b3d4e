/*
 * Holds a point in ExtendedPoint form with an extra limb array t. The mode-1 constructor converts
 * another element through addInto. Other modes copy t into a fresh array, and the int-only
 * constructor ignores its mode.
 */
package crypto.x25519;

import field.FieldOps;
import geometry.ExtendedPoint;

import java.util.Arrays;

public final class GroupElement {
    public final ExtendedPoint point;
    public final long[] t;

    public GroupElement(ExtendedPoint point, long[] t) {
        this.point = point;
        this.t = t;
    }

    // Turns a partially computed point into extended coordinates: X*T, Y*Z, Z*T and T = X*Y.
    public static void addInto(GroupElement out, GroupElement in) {
        long[] x = (long[]) out.point.x;
        long[] inX = (long[]) in.point.x;
        long[] inT = in.t;
        FieldOps.mult(x, inX, inT);
        FieldOps.mult((long[]) out.point.y, (long[]) in.point.y, (long[]) in.point.z);
        FieldOps.mult((long[]) out.point.z, (long[]) in.point.z, inT);
        FieldOps.mult(out.t, (long[]) in.point.x, (long[]) in.point.y);
    }

    public GroupElement(int mode) {
        this(new ExtendedPoint(), new long[10]);
    }

    public GroupElement(GroupElement other, int mode) {
        if (mode != 1) {
            this.point = new ExtendedPoint(other.point);
            this.t = Arrays.copyOf(other.t, 10);
            return;
        }
        this.point = new ExtendedPoint();
        this.t = new long[10];
        addInto(this, other);
    }
}
