// Stands in for the HTML parser's tree builder base.
package builder;

import java.io.Reader;

import markup.MarkupDocument;
import parsing.MarkupParser;

public abstract class TreeBuilderBase {
    /** Throws errors.WrappedIOException when the input cannot be read. */
    public abstract MarkupDocument parse(Reader input, String baseUri, MarkupParser parser);
}
