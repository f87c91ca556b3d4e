package common;

/** Stand-in for a library's string helper: the parts joined into one string, null as "null". */
public final class HttpMethods {
    private HttpMethods() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(String... parts) {
        return concat(parts);
    }
}
