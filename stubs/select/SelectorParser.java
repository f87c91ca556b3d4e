// Stands in for the HTML parser's CSS selector parser; hands on to org.jsoup's QueryParser.
package select;

import org.jsoup.select.QueryParser;

public final class SelectorParser {
    private SelectorParser() {
    }

    public static NodeEvaluator parse(String query) {
        return new NodeEvaluator(QueryParser.parse(query));
    }
}
