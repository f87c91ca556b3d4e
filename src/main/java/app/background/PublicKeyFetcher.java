package app.background;

import java.net.URL;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.Ref;

/** Reads a public key, stored under its key id in a JSON document, on a worker thread (BackgroundTask kind 0). */
public final class PublicKeyFetcher {
    private PublicKeyFetcher() {
    }

    /** Returns the key, or null when it could not be read. */
    public static String fetch(URL url, String keyId) throws InterruptedException {
        Ref.ObjectRef<String> holder = new Ref.ObjectRef<>();
        ReentrantLock lock = new ReentrantLock();
        Condition done = lock.newCondition();
        lock.lock();
        try {
            new Thread(new BackgroundTask(url, holder, keyId, lock, done, 0)).start();
            done.await();
        } finally {
            lock.unlock();
        }
        return holder.element;
    }
}
