// Stands in for the HTML parser's leaf node (a node with one value and no children).
package markup;

import org.jsoup.nodes.Node;

public abstract class LeafNode extends MarkupNode {
    protected LeafNode(Node node) {
        super(node);
    }

    public abstract String value();
}
