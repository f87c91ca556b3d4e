// Stands in for the HTML parser's byte order mark: the charset it names and whether the decoder leaves it to skip.
package bom;

public final class ByteOrderMark {
    public final String charsetName;
    public final boolean skipMark;

    public ByteOrderMark(String charsetName, boolean skipMark) {
        this.charsetName = charsetName;
        this.skipMark = skipMark;
    }
}
