/*
 * Runs one of two connection teardowns chosen by kind: kind 0 unbinds a BindingHolder if it holds
 * a service, clears its service, connection and bound flag, and then calls onDisconnected; any
 * other kind treats the target as a ServiceConnectionImpl, unlinks the holder's death recipient
 * from the binder and clears service and bound without unbinding.
 */
package app.binding;

public final class ReleaseTask extends BindingTask {

    /**
     * The target's runtime type must match the kind, or the cast in execute throws.
     */
    public final int kind;
    public final Object target;

    public ReleaseTask(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0:
                final BindingHolder h1 = (BindingHolder) this.target;
                if (h1.service != null) {
                    final Object[] emptyArray2 = {};
                    h1.logger.debug("Unbind from service.", emptyArray2);
                    h1.appContext.unbindService(h1.connection);
                    h1.bound = false;
                    h1.service = null;
                    h1.connection = null;
                }
                // Runs even when no service was held.
                h1.onDisconnected();
                break;
            default:
                final ServiceConnectionImpl this0 = (ServiceConnectionImpl) this.target;
                final BindingHolder h2 = (BindingHolder) this0.context;
                h2.logger.debug("unlinkToDeath");
                h2.service.asBinder().unlinkToDeath(h2.deathRecipient, 0);
                final BindingHolder h4 = (BindingHolder) this0.context;
                h4.service = null;
                h4.bound = false;
                break;
        }
    }
}
