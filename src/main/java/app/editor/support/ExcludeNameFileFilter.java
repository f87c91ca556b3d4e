/*
 * Filters directory listings: a directory passes unless its name is in the excluded set (a null
 * set excludes nothing), and any other entry passes only when acceptFiles is set.
 */
package app.editor.support;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;

public final class ExcludeNameFileFilter implements FileFilter {

    public final Set excludedNames;
    public final boolean acceptFiles;

    public ExcludeNameFileFilter(final HashSet ignoredNames, final boolean files) {
        excludedNames = ignoredNames;
        acceptFiles = files;
    }

    @Override
    public boolean accept(final File file) {
        return file.isDirectory() ? excludedNames == null || !excludedNames.contains(file.getName()) : acceptFiles;
    }
}
