package strings;

/** Stand-in for the Kotlin runtime's indexOf on text. */
public final class TextSearch {
    private TextSearch() {
    }

    /** The first index of the character from the start, or -1; {@code defaults} marks the start as defaulted. */
    public static int indexOf(CharSequence text, char c, boolean ignoreCase, int defaults) {
        for (int i = 0; i < text.length(); i++) {
            char t = text.charAt(i);
            if (t == c || (ignoreCase && Character.toLowerCase(t) == Character.toLowerCase(c))) {
                return i;
            }
        }
        return -1;
    }
}
