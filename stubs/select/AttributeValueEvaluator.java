// Stands in for the HTML parser's [key=value] matcher; hands on to org.jsoup's Evaluator.AttributeWithValue.
package select;

import org.jsoup.select.Evaluator;

public final class AttributeValueEvaluator extends NodeEvaluator {
    /** Kind 0, the only one used, matches an attribute whose value equals value, ignoring case. */
    public AttributeValueEvaluator(int kind, String key, String value) {
        super(new Evaluator.AttributeWithValue(key, value));
    }
}
