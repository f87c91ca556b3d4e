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
            // The copy is a new mode 1 list holding each element's H_2() result rather than the
            // same elements.
            case 1 -> {
                var array = new IndexFileList(size());
                for (var f : this) {
                    array.add(((s5.j_2) f).H_2());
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
                final var builder = r5.b_2.b();
                for (final var f : this) {
                    // Joins each element's u() with newlines and no trailing one, so two elements
                    // give "a\nb".
                    if (builder.length() != 0) builder.append("\n");
                    final s5.o_2 file = (s5.j_2) f;
                    builder.append(file.u());
                }
                yield r5.b_2.h(builder);
            }
            default -> super.toString();
        };
    }
}
