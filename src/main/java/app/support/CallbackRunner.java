package app.support;

/** Helper of the binding code: runs a held callback, if there is one. */
public final class CallbackRunner {
    private CallbackRunner() {
    }

    public static void consume(Object callback) {
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
        }
    }
}
