package app.indexing;

/** Stand-in for a small job the analytics SDK runs; kind 7 starts the indexing session for an app id. */
public final class IndexingSessionTask implements Runnable {
    public final Object arg;
    public final int kind;

    public IndexingSessionTask(Object arg, int kind) {
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 7) {
            throw new IllegalStateException("Unknown job kind " + kind);
        }
        // No indexing server is asked: a session starts when one may, and sensing ends either way.
        try {
            IndexingState.appId = (String) arg;
            if (IndexingState.canStart.get()) {
                IndexingState.isRunning.set(true);
                IndexingScheduler indexer = IndexingState.indexer;
                if (indexer != null) {
                    indexer.scheduleIndexing();
                }
            }
        } finally {
            IndexingState.sensing = false;
        }
    }
}
