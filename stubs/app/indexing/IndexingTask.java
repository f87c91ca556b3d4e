package app.indexing;

import android.app.Activity;

import java.util.TimerTask;

/** Stand-in for the analytics SDK's indexing job: records, on the UI thread, the title of the scheduler's activity while it lives. */
public final class IndexingTask extends TimerTask {
    public final IndexingScheduler scheduler;

    public IndexingTask(IndexingScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        Activity activity = (Activity) scheduler.activityRef.get();
        if (activity == null) {
            cancel();
            return;
        }
        scheduler.handler.post(() -> scheduler.indexTitle = String.valueOf(activity.getTitle()));
    }
}
