// Stands in for the HTML parser's XML declaration; hands on to org.jsoup's XmlDeclaration.
package markup;

import org.jsoup.nodes.XmlDeclaration;

public final class XmlDeclarationNode extends LeafNode {
    public final XmlDeclaration declaration;

    public XmlDeclarationNode(XmlDeclaration declaration) {
        super(declaration);
        this.declaration = declaration;
    }

    /** The declaration's name, "xml" for an XML declaration. */
    @Override
    public String value() {
        return declaration.name();
    }
}
