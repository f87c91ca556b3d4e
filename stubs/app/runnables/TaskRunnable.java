package app.runnables;

import app.indexing.IndexingScheduler;

import java.util.Timer;
import java.util.TimerTask;

/** Stand-in for the analytics SDK's small jobs; kind 13 (re)starts a scheduler's indexing timer with a task. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object task;

    public TaskRunnable(int kind, Object owner, Object task) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind != 13) {
            throw new IllegalStateException("Unknown job kind " + kind);
        }
        IndexingScheduler scheduler = (IndexingScheduler) owner;
        Timer previous = scheduler.timer;
        if (previous != null) {
            previous.cancel();
        }
        // The task runs now and then once a second, on the timer's own thread.
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate((TimerTask) task, 0, 1000);
        scheduler.timer = timer;
    }
}
