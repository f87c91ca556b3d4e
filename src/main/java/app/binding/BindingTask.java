package app.binding;

import com.google.android.gms.tasks.TaskCompletionSource;

/** A step run on a binding holder's handler; a failure goes to the task that waits for it, if any. */
public abstract class BindingTask implements Runnable {
    public final TaskCompletionSource source;

    public BindingTask() {
        this(null);
    }

    public BindingTask(TaskCompletionSource source) {
        this.source = source;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    public void fail(Exception e) {
        if (source != null) {
            source.trySetException(e);
        }
    }
}
