// Stands in for the HTML parser's element matcher; hands on to org.jsoup's Evaluator.
package select;

import org.jsoup.select.Evaluator;

public class NodeEvaluator {
    public final Evaluator evaluator;

    public NodeEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }
}
