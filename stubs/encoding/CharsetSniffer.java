// Stands in for the HTML parser's charset helpers: the charset= pattern, the byte order mark and charset name checks.
package encoding;

import bom.ByteOrderMark;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

public final class CharsetSniffer {
    /** Group 1 is the charset named in a content type such as "text/html; charset=utf-8". */
    public static final Pattern charsetPattern = Pattern.compile("(?i)\\bcharset=\\s*[\"']?([^\\s,;\"']*)");
    public static final String defaultCharsetName = "UTF-8";
    public static final Charset defaultCharset = StandardCharsets.UTF_8;

    private CharsetSniffer() {
    }

    /**
     * The byte order mark at the buffer's position, or null; the position is not moved. Java's UTF-16 and
     * UTF-32 decoders read the mark themselves, its UTF-8 decoder leaves it to be skipped.
     */
    public static ByteOrderMark detectBom(ByteBuffer buffer) {
        int[] b = new int[4];
        for (int i = 0; i < 4 && buffer.position() + i < buffer.limit(); i++) {
            b[i] = buffer.get(buffer.position() + i) & 0xff;
        }
        if (b[0] == 0 && b[1] == 0 && b[2] == 0xfe && b[3] == 0xff || b[0] == 0xff && b[1] == 0xfe && b[2] == 0 && b[3] == 0) {
            return new ByteOrderMark("UTF-32", false);
        }
        if (b[0] == 0xfe && b[1] == 0xff || b[0] == 0xff && b[1] == 0xfe) {
            return new ByteOrderMark("UTF-16", false);
        }
        if (b[0] == 0xef && b[1] == 0xbb && b[2] == 0xbf) {
            return new ByteOrderMark("UTF-8", true);
        }
        return null;
    }

    /** The name if this Java knows the charset (as written, else in upper case), else null. */
    public static String validateCharset(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        name = name.trim().replaceAll("[\"']", "");
        try {
            if (Charset.isSupported(name)) {
                return name;
            }
            name = name.toUpperCase(Locale.ENGLISH);
            if (Charset.isSupported(name)) {
                return name;
            }
        } catch (IllegalCharsetNameException e) {
            // not a charset name
        }
        return null;
    }
}
