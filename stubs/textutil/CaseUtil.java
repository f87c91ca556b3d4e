// Stands in for the HTML parser's case helper; hands on to org.jsoup's Normalizer.
package textutil;

import org.jsoup.internal.Normalizer;

public final class CaseUtil {
    private CaseUtil() {
    }

    public static String lowerCase(String text) {
        return Normalizer.lowerCase(text);
    }
}
