package app.transfer;

import java.io.File;

/** Stand-in for a transfer library's dependent job: its result and file once ready, and what runs then. */
public final class SlaveJob {
    public JobResult result;
    public File file;
    public Runnable onReady;
}
