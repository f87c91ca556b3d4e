package sync;

/** Stand-in for the Facebook SDK's lock over the static result callbacks. */
public final class SyncLock {
}
