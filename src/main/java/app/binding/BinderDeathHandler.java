/*
 * When the bound service's binder dies, passes the holder's stored callback to
 * CallbackRunner.consume, fails every queued BindingTask with a RemoteException naming the service
 * tag, empties the queue and calls the holder's onDisconnected, so tasks waiting on the connection
 * are not left hanging.
 */
package app.binding;

import app.support.CallbackRunner;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * A {@link IBinder.DeathRecipient} that fails all pending tasks and releases the binding when the
 * service binder dies.
 */
public final class BinderDeathHandler implements IBinder.DeathRecipient {

    public final BindingHolder owner;

    public BinderDeathHandler(
            final BindingHolder BinderHolder) {
        this.owner = BinderHolder;
    }

    @Override
    public final void binderDied() {

        final BindingHolder owner = this.owner;
        owner.logger.debug("reportBinderDeath");
        CallbackRunner.consume(owner.callbackRef.get());
        final String key = owner.serviceTag;
        owner.logger.debug("%s : Binder has died.", key);
        final ArrayList firstPartyMetadata = owner.pendingTasks;
        for (final BindingTask task :
                (ArrayList<BindingTask>) firstPartyMetadata) {
            task.fail(new RemoteException(String.valueOf(key).concat(" : Binder has died.")));
        }
        // Cleared only after the loop, so the list is not changed while it is being iterated.
        firstPartyMetadata.clear();
        owner.onDisconnected();
    }
}
