package com.google.android.gms.tasks;

/** Stand-in for Play services' Task: the result or the failure of one piece of work, once it is complete. */
public class Task<TResult> {
    boolean complete;
    TResult result;
    Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    synchronized boolean complete(TResult result, Exception exception) {
        if (complete) {
            return false;
        }
        this.result = result;
        this.exception = exception;
        complete = true;
        return true;
    }
}
