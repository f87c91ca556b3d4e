package app.binding;

import android.os.IBinder;
import android.os.RemoteException;

/** The connect step, run on the holder's handler: link to the binder's death, keep the service, run what waited. */
public final class ConnectTask extends BindingTask {
    public final ServiceConnectionImpl connection;
    public final IBinder binder;

    public ConnectTask(ServiceConnectionImpl connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public void execute() {
        BindingHolder holder = (BindingHolder) connection.context;
        holder.service = holder.asInterface.apply(binder);
        holder.logger.debug("linkToDeath");
        try {
            binder.linkToDeath(holder.deathRecipient, 0);
        } catch (RemoteException e) {
            holder.logger.debug("linkToDeath failed: %s", e);
        }
        for (BindingTask task : holder.pendingTasks) {
            task.run();
        }
        holder.pendingTasks.clear();
    }
}
