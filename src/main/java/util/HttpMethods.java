package util;

/** String helper of the set-up code: joins two path parts. */
public final class HttpMethods {
    private HttpMethods() {
    }

    public static String concat(String first, String second) {
        return String.valueOf(first).concat(second);
    }
}
