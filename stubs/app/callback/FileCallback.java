package app.callback;

import java.io.File;

/** Stand-in for a transfer library's callback, told when a job's file is ready. */
public interface FileCallback {
    void onFileReady(File file);
}
