// Stands in for the HTML parser's collector: a visitor that adds each element that matches to a list.
package select;

import markup.MarkupElement;
import markup.MarkupNode;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

import java.util.List;

public final class CollectingVisitor implements NodeVisitor {
    private final NodeEvaluator evaluator;
    private final Element root;
    private final List<Object> matches;

    @SuppressWarnings("unchecked")
    public CollectingVisitor(NodeEvaluator evaluator, MarkupElement root, List matches) {
        this.evaluator = evaluator;
        this.root = root.element;
        this.matches = matches;
    }

    @Override
    public void head(Node node, int depth) {
        if (node instanceof Element element && evaluator.evaluator.matches(root, element)) {
            matches.add(MarkupNode.wrap(element));
        }
    }
}
