// Stands in for the HTML parser's document; hands on to org.jsoup's Document.
package markup;

import org.jsoup.nodes.Document;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class MarkupDocument extends MarkupElement {
    public final Document document;
    public final OutputSettings outputSettings = new OutputSettings();

    public MarkupDocument(Document document) {
        super(document);
        this.document = document;
    }

    public int childCount() {
        return document.childNodeSize();
    }

    public MarkupNode childAt(int index) {
        return wrap(document.childNode(index));
    }

    public MarkupElement head() {
        return new MarkupElement(document.head());
    }

    /** Sets the output charset and writes it into the page's meta charset tag. */
    public void setCharset(Charset charset) {
        outputSettings.charset = charset;
        document.charset(charset);
    }

    /** The page keeps its own whitespace; characters that the output charset lacks become entities. */
    @Override
    public String outerHtml() {
        document.outputSettings().charset(outputSettings.charset).prettyPrint(false);
        return document.outerHtml();
    }

    public static final class OutputSettings {
        public Charset charset = StandardCharsets.UTF_8;
    }
}
