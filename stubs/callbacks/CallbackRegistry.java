package callbacks;

import java.util.HashMap;

import sync.SyncLock;

import y1.g_2;

/** Stand-in for the Facebook SDK's callback manager: activity-result callbacks by request code. */
public final class CallbackRegistry {
    public static final SyncLock LOCK = new SyncLock();
    /** Callbacks for every activity; read and written under LOCK. */
    public static final HashMap<Integer, g_2> STATIC_CALLBACKS = new HashMap<>();

    public final HashMap<Integer, g_2> callbacks = new HashMap<>();
}
