// Stands in for the HTML parser's comment; hands on to org.jsoup's Comment.
package markup;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.XmlDeclaration;

public final class CommentNode extends LeafNode {
    public final Comment comment;

    public CommentNode(Comment comment) {
        super(comment);
        this.comment = comment;
    }

    @Override
    public String value() {
        return comment.getData();
    }

    /** The XML declaration that an HTML parser read as a comment ("?xml ...?"), null if none can be made. */
    public XmlDeclarationNode asXmlDeclaration() {
        XmlDeclaration declaration = comment.asXmlDeclaration();
        return declaration == null ? null : new XmlDeclarationNode(declaration);
    }
}
