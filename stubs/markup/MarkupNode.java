// Stands in for the HTML parser's node; hands on to org.jsoup's Node.
package markup;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.XmlDeclaration;

public class MarkupNode {
    public final Node node;

    public MarkupNode(Node node) {
        this.node = node;
    }

    /** The stand-in of the node's own kind. */
    public static MarkupNode wrap(Node node) {
        if (node instanceof Document document) return new MarkupDocument(document);
        if (node instanceof Element element) return new MarkupElement(element);
        if (node instanceof Comment comment) return new CommentNode(comment);
        if (node instanceof XmlDeclaration declaration) return new XmlDeclarationNode(declaration);
        return new MarkupNode(node);
    }

    public boolean hasAttr(String key) {
        return node.hasAttr(key);
    }

    /** The attribute's value, "" when it is missing. */
    public String attr(String key) {
        return node.attr(key);
    }

    public void remove() {
        node.remove();
    }

    public String outerHtml() {
        return node.outerHtml();
    }
}
