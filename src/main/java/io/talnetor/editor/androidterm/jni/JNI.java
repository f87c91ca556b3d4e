package io.talnetor.editor.androidterm.jni;

import app.background.FileStreams;

import java.io.File;

/**
 * The app's native helpers, done in Java: no native library is loaded.
 */
public final class JNI {
    private JNI() {
    }

    /**
     * Removes the folder and everything below it. Symbolic links are removed, never walked.
     *
     * @return 0 when the folder is gone, -1 when something could not be removed
     */
    public static int fastRemove(String path) {
        return removeTree(new File(path)) ? 0 : -1;
    }

    private static boolean removeTree(File file) {
        if (!FileStreams.isSymlink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!removeTree(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
