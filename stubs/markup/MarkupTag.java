// Stands in for the HTML parser's tag; holds the normalised (lower case) tag name.
package markup;

public final class MarkupTag {
    public final String name;

    public MarkupTag(String name) {
        this.name = name;
    }
}
