/*
 * Keeps per-activity indexing state and, on scheduleIndexing, wraps an IndexingTask in a
 * TaskRunnable and hands it to the SDK executor.
 */
package app.indexing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.runnables.TaskRunnable;

import app.sdk.SdkConfig;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import kotlin.jvm.internal.Intrinsics;

/** Schedules view indexing for an activity. */
public final class IndexingScheduler {

  /**
   * Falls back to an empty tag when the class has no canonical name.
   */
  public static final String TAG = IndexingScheduler.class.getCanonicalName() == null ? "" : IndexingScheduler.class.getCanonicalName();

  public Timer timer;
  public final Handler handler;
  public final WeakReference activityRef;
  public String indexTitle;

  public IndexingScheduler(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    // A weak reference, so the scheduler does not keep the activity alive.
    this.activityRef = new WeakReference(activity);
    this.indexTitle = null;
    // Bound to the main looper, so posted work runs on the UI thread.
    this.handler = new Handler(Looper.getMainLooper());
  }

  public final void scheduleIndexing() {
    IndexingTask task = new IndexingTask(this);
    try {
      Executor exec = SdkConfig.getExecutor();
      Runnable run = new TaskRunnable(13, this, task);
      exec.execute(run);
    } catch (RejectedExecutionException e) {
      Log.e(TAG, "Error scheduling indexing job", e);
    }

  }

}
