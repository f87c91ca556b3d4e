// Stands in for the HTML parser's unchecked wrapper of an IOException (the cause).
package errors;

import java.io.IOException;

public final class WrappedIOException extends RuntimeException {
    public WrappedIOException(IOException cause) {
        super(cause);
    }
}
