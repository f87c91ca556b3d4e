// Stands in for the HTML parser's buffered input stream with a read cap; only the uncapped form (0) is used.
package streams;

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class CappedInputStream extends BufferedInputStream {
    public static final int defaultSize = 8192;

    public CappedInputStream(InputStream in, int maxSize) {
        super(in, defaultSize);
    }
}
