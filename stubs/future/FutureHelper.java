package future;

import async.AbstractFutureBase;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** Stand-in for a future library's helpers: set a future's value once, then run its listeners. */
public final class FutureHelper {
    public static final Atomics atomics = new Atomics();

    private FutureHelper() {
    }

    /**
     * Runs listeners inline, waking no waiters; the library also releases threads blocked in get.
     */
    public static void complete(AbstractFutureBase future) {
        for (Runnable listener : future.listeners) {
            listener.run();
        }
        future.listeners.clear();
    }

    public static final class Atomics {
        private static final AtomicReferenceFieldUpdater<AbstractFutureBase, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(AbstractFutureBase.class, Object.class, "value");

        public boolean compareAndSetValue(AbstractFutureBase future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }
}
