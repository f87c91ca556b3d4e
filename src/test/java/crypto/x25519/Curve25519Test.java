/*
 * Checks the curve constants, the base-point tables and the point-form conversions against plain
 * BigInteger arithmetic modulo P. value and limbs convert between BigInteger and the 10-limb field
 * form. add is affine Edwards addition, used to build multiples of the base point without going
 * through the limb code. Each table entry is compared in the y+x, y−x, 2dxy form through
 * assertPrecomputed, and the conversion test fills a GroupElement with chosen coordinates and
 * checks each product the constructors and loadFrom form.
 */
package crypto.x25519;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import geometry.ExtendedPoint;
import java.math.BigInteger;
import org.junit.Test;

public class Curve25519Test {
    private static final BigInteger P = Curve25519Constants.FIELD_P;
    private static final BigInteger D = Curve25519Constants.CURVE_D;

    /**
     * Limb i sits at bit (51i + 1) / 2, giving offsets 0, 26, 51, 77, 102, so limbs alternate 26
     * and 25 bits; limbs may be negative or overfull, which the final mod P absorbs.
     */
    private static BigInteger value(long[] limbs) {
        BigInteger sum = BigInteger.ZERO;
        for (int i = 0; i < 10; i++) {
            sum = sum.add(BigInteger.valueOf(limbs[i]).shiftLeft((51 * i + 1) / 2));
        }
        return sum.mod(P);
    }

    /**
     * Reduced mod P first, then turned into little-endian bytes and expanded into limbs.
     */
    private static long[] limbs(BigInteger v) {
        return field.FieldOps.expand(Curve25519Constants.toLittleEndian(v.mod(P)));
    }

    // Affine Edwards addition for -x^2 + y^2 = 1 + d x^2 y^2.
    private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        // t = d·x1·x2·y1·y2 is shared by both denominators; division is multiplication by
        // modInverse, which throws if 1 ± t is 0 mod P.
        BigInteger t = D.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P);
        return new BigInteger[]{
                a[0].multiply(b[1]).add(a[1].multiply(b[0])).multiply(BigInteger.ONE.add(t).modInverse(P)).mod(P),
                a[1].multiply(b[1]).add(a[0].multiply(b[0])).multiply(BigInteger.ONE.subtract(t).modInverse(P)).mod(P)};
    }

    private static void assertPrecomputed(BigInteger[] point, PrecomputedPoint pre) {
        assertEquals(point[1].add(point[0]).mod(P), value(pre.yPlusX));
        assertEquals(point[1].subtract(point[0]).mod(P), value(pre.yMinusX));
        assertEquals(Curve25519Constants.CURVE_2D.multiply(point[0]).multiply(point[1]).mod(P), value(pre.xy2d));
    }

    @Test
    public void constantsAndBaseTablesMatchCurveArithmetic() {
        assertEquals(D, value(Curve25519Constants.dLimbs));
        assertEquals(D.add(D).mod(P), value(Curve25519Constants.twoDLimbs));
        BigInteger i = value(Curve25519Constants.sqrtMinusOneLimbs);
        // i² ≡ −1, written as P − 1.
        assertEquals(P.subtract(BigInteger.ONE), i.multiply(i).mod(P));

        // The base point: y = 4/5, x even, on the curve.
        PrecomputedPoint b = Curve25519Constants.basePrecomp[0][0];
        // y = 4 · 5⁻¹ mod P, and x is recovered as (y + x) − y from the first table entry.
        BigInteger y = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P)).mod(P);
        BigInteger x = value(b.yPlusX).subtract(y).mod(P);
        assertEquals(y, value(b.yMinusX).add(x).mod(P));
        assertTrue(!x.testBit(0));
        BigInteger x2 = x.multiply(x), y2 = y.multiply(y);
        assertEquals(y2.subtract(x2).mod(P), BigInteger.ONE.add(D.multiply(x2).multiply(y2)).mod(P));

        BigInteger[] base = {x, y};
        BigInteger[] row = base;
        // r takes only 0 and 31, the first and last rows; for r = 31 the row is doubled 31 × 8 =
        // 248 times, so row r holds 2^(8r)·B and entry j must equal (j + 1)·2^(8r)·B.
        for (int r = 0; r < 32; r += 31) {
            for (int k = 0; k < r; k++) {
                for (int s = 0; s < 8; s++) {
                    row = add(row, row);
                }
            }
            BigInteger[] multiple = row;
            for (int j = 0; j < 8; j++) {
                assertPrecomputed(multiple, Curve25519Constants.basePrecomp[r][j]);
                multiple = add(multiple, row);
            }
        }
        // doublePrecomp holds the odd multiples B, 3B, … 15B, built by adding 2B each step.
        BigInteger[] odd = base;
        BigInteger[] twice = add(base, base);
        for (int j = 0; j < 8; j++) {
            assertPrecomputed(odd, Curve25519Constants.doublePrecomp[j]);
            odd = add(odd, twice);
        }
    }

    @Test
    public void pointConversionsMultiplyTheRightCoordinates() {
        // Large powers and values just below P fill several limbs, so a swapped coordinate would
        // show.
        BigInteger x = BigInteger.valueOf(3).pow(150).mod(P), y = P.subtract(BigInteger.valueOf(7).pow(80));
        BigInteger z = BigInteger.valueOf(11).pow(90).mod(P), t = P.subtract(BigInteger.TEN);
        GroupElement partial = new GroupElement(new ExtendedPoint(), limbs(t));
        System.arraycopy(limbs(x), 0, partial.point.x, 0, 10);
        System.arraycopy(limbs(y), 0, partial.point.y, 0, 10);
        System.arraycopy(limbs(z), 0, partial.point.z, 0, 10);

        // With 1 the constructor multiplies pairs: x·t, y·z and z·t for the coordinates, and x·y
        // for the new t.
        GroupElement full = new GroupElement(partial, 1);
        assertEquals(x.multiply(t).mod(P), value(full.point.x));
        assertEquals(y.multiply(z).mod(P), value(full.point.y));
        assertEquals(z.multiply(t).mod(P), value(full.point.z));
        assertEquals(x.multiply(y).mod(P), value(full.t));

        // With 0 it copies; changing a limb of full afterwards leaves copy unchanged, so the
        // arrays are not shared.
        GroupElement copy = new GroupElement(full, 0);
        full.point.x[0]++;
        assertEquals(x.multiply(t).mod(P), value(copy.point.x));

        CachedPoint cached = new CachedPoint(partial);
        assertEquals(y.add(x).mod(P), value(cached.yPlusX));
        assertEquals(y.subtract(x).mod(P), value(cached.yMinusX));
        assertEquals(z, value(cached.t2d));
        assertEquals(t.multiply(Curve25519Constants.CURVE_2D).mod(P), value(cached.xy2d));
        long[] out = new long[10];
        // loadFrom multiplies its input by z, giving x·z; a PrecomputedPoint returns its input
        // unchanged even with null fields.
        cached.loadFrom(out, limbs(x));
        assertEquals(x.multiply(z).mod(P), value(out));
        new PrecomputedPoint(null, null, null).loadFrom(out, limbs(y));
        assertEquals(y, value(out));
    }
}
