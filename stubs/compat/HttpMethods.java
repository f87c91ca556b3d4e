package compat;

/** Stand-in for a library helper class; the curve code passes it, as null, to mark a constructor. */
public final class HttpMethods {
    private HttpMethods() {
    }
}
