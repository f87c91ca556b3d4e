package field;

/**
 * Stand-in for the curve library's field helper: arithmetic modulo 2^255 - 19 on numbers held as ten
 * signed limbs of 26 and 25 bits in turn (limb i starts at bit ceil(25.5 * i)).
 */
public final class FieldOps {
    private static final int[] OFFSETS = {0, 26, 51, 77, 102, 128, 153, 179, 204, 230};

    private FieldOps() {
    }

    private static int width(int limb) {
        return (limb & 1) == 0 ? 26 : 25;
    }

    /** Reads 32 little-endian bytes into limbs; bit 255 is ignored. */
    public static long[] expand(byte[] input) {
        long[] output = new long[10];
        for (int i = 0; i < 10; i++) {
            int first = OFFSETS[i] / 8;
            long bits = 0;
            for (int b = Math.min(first + 7, 31); b >= first; b--) {
                bits = (bits << 8) | (input[b] & 0xff);
            }
            output[i] = (bits >>> (OFFSETS[i] % 8)) & ((1L << width(i)) - 1);
        }
        return output;
    }

    public static void sum(long[] output, long[] in1, long[] in2) {
        for (int i = 0; i < 10; i++) {
            output[i] = in1[i] + in2[i];
        }
    }

    public static void sub(long[] output, long[] in1, long[] in2) {
        for (int i = 0; i < 10; i++) {
            output[i] = in1[i] - in2[i];
        }
    }

    /** output = in1 * in2, reduced so that each limb fits its width again. output may be an input. */
    public static void mult(long[] output, long[] in1, long[] in2) {
        long[] product = new long[19];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // Two odd limbs start half a bit further up than limb i + j: count them twice.
                long factor = ((i & j) & 1) == 1 ? 2 : 1;
                product[i + j] += in1[i] * in2[j] * factor;
            }
        }
        // Limb k >= 10 starts exactly 255 bits above limb k - 10, and 2^255 = 19.
        for (int k = 18; k >= 10; k--) {
            product[k - 10] += 19 * product[k];
        }
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 10; i++) {
                long carry = product[i] >> width(i);
                product[i] -= carry << width(i);
                if (i < 9) {
                    product[i + 1] += carry;
                } else {
                    product[0] += 19 * carry;
                }
            }
        }
        System.arraycopy(product, 0, output, 0, 10);
    }
}
