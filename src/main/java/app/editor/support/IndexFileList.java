package app.editor.support;

import java.util.ArrayList;
import java.util.List;

// Mode 1 holds parsed document nodes; any other mode starts with the default index file names.
public final class IndexFileList extends ArrayList {
    public final int mode;

    public IndexFileList(final int initialCapacity) {
        super(initialCapacity);
        mode = 1;
    }

    /**
     * The second argument is not read. Any mode other than 1 starts with "index.html", then
     * "index.htm".
     */
    public IndexFileList(int mode, int unused) {
        super();
        this.mode = mode;
        if (mode != 1) {
            add("index.html");
            add("index.htm");
        }
    }

    public IndexFileList(final List collection) {
        super(collection);
        mode = 1;
    }

    @Override
    public Object clone() {
        return switch (mode) {
            // The copy is a new mode 1 list holding each element's clone() result rather than the
            // same elements.
            case 1 -> {
                var array = new IndexFileList(size());
                for (var f : this) {
                    array.add(((markup.MarkupElement) f).clone());
                }
                yield array;
            }
            // ArrayList's shallow clone keeps the same mode and the same elements.
            default -> super.clone();
        };
    }

    @Override
    public String toString() {
        return switch (mode) {
            case 1 -> {
                final var builder = org.jsoup.internal.StringUtil.borrowBuilder();
                for (final var f : this) {
                    // Joins each element's outerHtml() with newlines and no trailing one, so two elements
                    // give "a\nb".
                    if (builder.length() != 0) builder.append("\n");
                    final markup.MarkupNode file = (markup.MarkupElement) f;
                    builder.append(file.outerHtml());
                }
                yield org.jsoup.internal.StringUtil.releaseBuilder(builder);
            }
            default -> super.toString();
        };
    }
}
