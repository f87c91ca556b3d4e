/*
 * Derives the edwards25519 constants and base-point tables once at class load with BigInteger
 * arithmetic, then converts them to 10-limb field elements through toLittleEndian and
 * FieldOps.expand. addPoints does affine point addition. toPrecomputed packs a point as (y+x, y−x,
 * 2d·x·y), the form stored in both tables.
 */
package crypto.x25519;

import curve.ModularPoint;
import field.FieldOps;

import java.lang.reflect.Array;
import java.math.BigInteger;

public abstract class Curve25519Constants {
    public static final BigInteger FIELD_P = BigInteger.valueOf(2).pow(255).subtract(BigInteger.valueOf(19));
    public static final BigInteger CURVE_D = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(FIELD_P)).mod(FIELD_P);
    public static final BigInteger CURVE_2D = BigInteger.valueOf(2).multiply(CURVE_D).mod(FIELD_P);
    public static final long[] dLimbs;
    public static final long[] twoDLimbs;
    public static final long[] sqrtMinusOneLimbs;
    public static final PrecomputedPoint[][] basePrecomp;
    public static final PrecomputedPoint[] doublePrecomp;

    static {
        // Since p ≡ 5 mod 8, 2^((p−1)/4) is a square root of −1 mod p. It is used when the first
        // root guess misses.
        BigInteger sqrtMinusOne = BigInteger.valueOf(2).modPow(FIELD_P.subtract(BigInteger.ONE).divide(BigInteger.valueOf(4)), FIELD_P);
        ModularPoint basePoint = new ModularPoint(null);
        // The base point has y = 4/5 mod p, and x is recovered from x² = (y²−1)/(d·y²+1).
        BigInteger baseY = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(FIELD_P)).mod(FIELD_P);
        basePoint.y = baseY;
        BigInteger BaseXSquared = baseY.pow(2).subtract(BigInteger.ONE).multiply(CURVE_D.multiply(baseY.pow(2)).add(BigInteger.ONE).modInverse(FIELD_P));
        // The candidate root is x²^((p+3)/8). If its square is not x², multiplying by √−1 fixes
        // it, and an odd root is then negated so the even one is kept.
        BigInteger possibleBaseX = BaseXSquared.modPow(FIELD_P.add(BigInteger.valueOf(3)).divide(BigInteger.valueOf(8)), FIELD_P);
        if (!possibleBaseX.pow(2).subtract(BaseXSquared).mod(FIELD_P).equals(BigInteger.ZERO)) {
            possibleBaseX = possibleBaseX.multiply(sqrtMinusOne).mod(FIELD_P);
        }
        basePoint.x = possibleBaseX.testBit(0) ? FIELD_P.subtract(possibleBaseX) : possibleBaseX;
        dLimbs = FieldOps.expand(toLittleEndian(CURVE_D));
        twoDLimbs = FieldOps.expand(toLittleEndian(CURVE_2D));
        sqrtMinusOneLimbs = FieldOps.expand(toLittleEndian(sqrtMinusOne));
        basePrecomp = (PrecomputedPoint[][]) Array.newInstance(PrecomputedPoint.class, new int[]{32, 8});
        ModularPoint multiplier = basePoint;
        // Row i holds 1·M through 8·M for M = 256^i·B, because eight doublings multiply M by 256.
        // So basePrecomp[1][2] is 3·256·B.
        for (int i = 0; i < 32; i++) {
            ModularPoint acc = multiplier;
            for (int j = 0; j < 8; j++) {
                basePrecomp[i][j] = toPrecomputed(acc);
                acc = addPoints(acc, multiplier);
            }
            for (int j2 = 0; j2 < 8; j2++) {
                multiplier = addPoints(multiplier, multiplier);
            }
        }
        ModularPoint doubleBase = addPoints(basePoint, basePoint);
        doublePrecomp = new PrecomputedPoint[8];
        // doublePrecomp holds the odd multiples B, 3B, 5B up to 15B, each step adding 2B.
        for (int i2 = 0; i2 < 8; i2++) {
            doublePrecomp[i2] = toPrecomputed(basePoint);
            basePoint = addPoints(basePoint, doubleBase);
        }
    }

    /**
     * Twisted Edwards addition with a = −1: x3 = (x1y2+x2y1)/(1+d·x1x2y1y2) and y3 =
     * (y1y2+x1x2)/(1−d·x1x2y1y2), all mod p.
     */
    public static ModularPoint addPoints(ModularPoint p1, ModularPoint p2) {
        ModularPoint result = new ModularPoint(null);
        BigInteger prod = ((BigInteger) p1.x).multiply((BigInteger) p2.x).multiply((BigInteger) p1.y).multiply((BigInteger) p2.y);
        BigInteger dProd = CURVE_D.multiply(prod).mod(FIELD_P);
        result.x = ((BigInteger) p1.x).multiply((BigInteger) p2.y).add(((BigInteger) p2.x).multiply((BigInteger) p1.y)).multiply(BigInteger.ONE.add(dProd).modInverse(FIELD_P)).mod(FIELD_P);
        result.y = ((BigInteger) p1.y).multiply((BigInteger) p2.y).add(((BigInteger) p1.x).multiply((BigInteger) p2.x)).multiply(BigInteger.ONE.subtract(dProd).modInverse(FIELD_P)).mod(FIELD_P);
        return result;
    }

    public static PrecomputedPoint toPrecomputed(ModularPoint p) {
        BigInteger yPlusX = ((BigInteger) p.y).add((BigInteger) p.x);
        long[] yPlusXLimbs = FieldOps.expand(toLittleEndian(yPlusX.mod(FIELD_P)));
        BigInteger yMinusX = ((BigInteger) p.y).subtract((BigInteger) p.x);
        long[] yMinusXLimbs = FieldOps.expand(toLittleEndian(yMinusX.mod(FIELD_P)));
        long[] xy2dLimbs = FieldOps.expand(toLittleEndian(CURVE_2D.multiply((BigInteger) p.x).multiply((BigInteger) p.y).mod(FIELD_P)));
        return new PrecomputedPoint(yPlusXLimbs, yMinusXLimbs, xy2dLimbs);
    }

    /**
     * toByteArray is big-endian, so the bytes are right-aligned in 32 and then reversed. For
     * example, 258 gives {0x01,0x02} at the end, and reversing sets result[0]=0x02 and
     * result[1]=0x01. Inputs must fit in 32 bytes, which values reduced below p do.
     */
    public static byte[] toLittleEndian(BigInteger number) {
        byte[] result = new byte[32];
        byte[] bytes = number.toByteArray();
        System.arraycopy(bytes, 0, result, 32 - bytes.length, bytes.length);
        for (int i = 0; i < 16; i++) {
            byte temp = result[i];
            result[i] = result[(32 - i) - 1];
            result[(32 - i) - 1] = temp;
        }
        return result;
    }
}
