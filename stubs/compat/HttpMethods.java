package compat;

/** Stand-in for a library helper class; the curve code passes it, as null, to mark a constructor. */
public final class HttpMethods {
    private HttpMethods() {
    }

    /** The name of a request method, such as "GET". */
    public static String methodName(Enum<?> method) {
        return method.name();
    }
}
