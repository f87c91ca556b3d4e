package app.indexing;

import java.io.File;

import app.callback.FileCallback;
import kotlin.jvm.internal.Intrinsics;
import app.transfer.JobResult;
import app.transfer.SlaveJob;

/**
 * Holds two captured values. As a file callback they are a slave job and its result; the shake
 * detector reads them as app settings and an app id.
 */
public final class FileResultCallback implements FileCallback {

    public final Object first;

    public final Object second;

    public FileResultCallback(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onFileReady(File file) {
        // The casts assume this instance was built with a slave job and its result. An instance
        // built for the shake detector holds settings and a string, and would fail here with
        // ClassCastException.
        SlaveJob slave = (SlaveJob) this.first;
        JobResult result = (JobResult) this.second;
        Intrinsics.checkNotNullParameter(slave, "$slave");
        Intrinsics.checkNotNullParameter(file, "file");
        // Result and file are both stored before onReady runs, so the callback sees them set.
        slave.result = result;
        slave.file = file;
        Runnable runnable = slave.onReady;
        if (runnable != null) {
            runnable.run();
        }
    }
}
