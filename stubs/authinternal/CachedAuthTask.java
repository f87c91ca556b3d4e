package authinternal;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase Auth's pending web sign-in result: kept when no caller waited for it. */
public final class CachedAuthTask {
    public Task task;
    public long createdAt;
}
