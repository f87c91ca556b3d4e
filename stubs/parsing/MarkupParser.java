// Stands in for the HTML parser's parser, which holds the tree builder that does the parsing.
package parsing;

import builder.TreeBuilderBase;

public final class MarkupParser {
    public final TreeBuilderBase treeBuilder;

    public MarkupParser(TreeBuilderBase treeBuilder) {
        this.treeBuilder = treeBuilder;
    }
}
