package app.editor.support;

import java.io.File;
import java.io.FileFilter;

public final class FlagFileFilter implements FileFilter {

    public final boolean acceptDirectories;
    public final boolean acceptFiles;

    public FlagFileFilter(final boolean directories, final boolean files) {
        acceptDirectories = directories;
        acceptFiles = files;
    }

    @Override
    public boolean accept(final File file) {
        // Accepts an entry when the flag for its kind is set; (true, false) keeps folders.
        return file.isDirectory() ? acceptDirectories : acceptFiles;
    }
}
