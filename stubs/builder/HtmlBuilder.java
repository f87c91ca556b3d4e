// Stands in for the HTML parser's HTML tree builder; hands on to org.jsoup's HTML parser.
package builder;

import errors.WrappedIOException;
import markup.MarkupDocument;
import parsing.MarkupParser;

import org.jsoup.parser.Parser;

import java.io.Reader;
import java.io.UncheckedIOException;

public final class HtmlBuilder extends TreeBuilderBase {
    @Override
    public MarkupDocument parse(Reader input, String baseUri, MarkupParser parser) {
        try {
            return new MarkupDocument(Parser.htmlParser().parseInput(input, baseUri));
        } catch (UncheckedIOException e) {
            throw new WrappedIOException(e.getCause());
        }
    }
}
