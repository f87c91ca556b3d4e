// Stands in for the HTML parser's element; hands on to org.jsoup's Element.
package markup;

import org.jsoup.nodes.Element;

public class MarkupElement extends MarkupNode {
    public final Element element;
    public final MarkupTag tag;
    /** Cleared by an element's child list (app.editor.support.ScopeList) whenever the list changes. */
    public Object childElementsCache;

    public MarkupElement(Element element) {
        super(element);
        this.element = element;
        this.tag = new MarkupTag(element.normalName());
    }

    /** Appends a copy of child, so that one element can be added to many documents. */
    public MarkupElement appendElement(MarkupElement child) {
        element.appendChild(child.element.clone());
        return this;
    }

    @Override
    public MarkupElement clone() {
        return new MarkupElement(element.clone());
    }
}
