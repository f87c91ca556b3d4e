package app.sdk;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for the analytics SDK's configuration: its logging flags and the executor its jobs run on. */
public final class SdkConfig {
    public static final HashSet flags = new HashSet();

    /** The background executor; a thread pool is made on first use when none was set. */
    public static Executor executor;

    private SdkConfig() {
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
