package crypto.x25519;

public class PrecomputedPoint {
    public final long[] yPlusX;
    public final long[] yMinusX;
    public final long[] xy2d;

    public PrecomputedPoint(long[] yPlusX, long[] yMinusX, long[] xy2d) {
        this.yPlusX = yPlusX;
        this.yMinusX = yMinusX;
        this.xy2d = xy2d;
    }

    // Copies the input as is; subclasses multiply it by their stored coordinate.
    public void loadFrom(long[] output, long[] input) {
        System.arraycopy(input, 0, output, 0, 10);
    }
}
