package receivers;

import android.content.BroadcastReceiver;

/** Stand-in for Firebase Auth's web sign-in receiver slot: at most one waits at a time. */
public final class ReceiverState {
    public boolean registered;
    public BroadcastReceiver receiver;
}
