// Stands in for the HTML parser's argument checks; hands on to org.jsoup's Validate.
package crypto.x25519;

import org.jsoup.helper.Validate;

public final class Require {
    private Require() {
    }

    public static void checkNotEmpty(String text) {
        Validate.notEmpty(text);
    }

    public static void checkPresent(Object value) {
        Validate.notNull(value);
    }

    public static void checkNotNull(Object value, String message) {
        Validate.notNull(value, message);
    }

    public static void checkTrue(boolean value) {
        Validate.isTrue(value);
    }
}
