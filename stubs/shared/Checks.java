// Stands in for the HTML parser's tree walker; hands on to org.jsoup's NodeTraversor.
package shared;

import markup.MarkupNode;

import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public final class Checks {
    private Checks() {
    }

    /** Visits root and every node under it, depth first. */
    public static void traverse(NodeVisitor visitor, MarkupNode root) {
        NodeTraversor.traverse(visitor, root.node);
    }
}
