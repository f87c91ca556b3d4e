package callbacks;

import java.util.HashMap;

import sync.SyncLock;

/** Stand-in for the Facebook SDK's callback manager: activity-result callbacks by request code. */
public final class CallbackRegistry {
    public static final SyncLock LOCK = new SyncLock();
    /** Callbacks for every activity; read and written under LOCK. */
    public static final HashMap<Integer, ActivityResultCallback> STATIC_CALLBACKS = new HashMap<>();

    public final HashMap<Integer, ActivityResultCallback> callbacks = new HashMap<>();
}
