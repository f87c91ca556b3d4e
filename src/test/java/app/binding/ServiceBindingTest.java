/*
 * Drives BindingHolder through a full life: it binds and runs a queued task, loses the service,
 * reconnects, is released twice, and then sees its binder die. The calls list records, in order,
 * the death-recipient links and unlinks, each disconnect-listener call and the callback, so the
 * last assertion checks both which steps happened and the order in which they ran.
 */
package app.binding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceBindingTest {
    @Test
    public void connectReleaseAndBinderDeath() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        Binder binder = new Binder() {
            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {
                calls.add("link");
            }

            @Override
            public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
                calls.add("unlink");
                return true;
            }
        };
        ComponentName name = new ComponentName(app, "remote.KeyService");
        // Robolectric hands this binder to any bindService call for the component, so the
        // connection receives it without a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // The factory wraps the raw binder in an object whose asBinder returns it, which is what
        // the assertion on holder.service compares.
        BindingHolder holder = new BindingHolder(app, "keys", b -> () -> b);
        holder.disconnectListener = () -> calls.add("disconnected");
        holder.callbackRef.set((Runnable) () -> calls.add("callback"));
        TaskCompletionSource<Void> waited = new TaskCompletionSource<>();
        holder.pendingTasks.add(new BindingTask(waited) {
            @Override
            public void execute() {
                waited.setResult(null);
            }
        });
        holder.connection = new ServiceConnectionImpl(holder);
        holder.bound = app.bindService(new Intent().setComponent(name), holder.connection, Context.BIND_AUTO_CREATE);
        // The connection callback arrives on the main looper and then posts work to the holder's
        // own handler, so both loopers must be idled before the queued task has run.
        shadowOf(Looper.getMainLooper()).idle();
        Looper looper = holder.getHandler().getLooper();
        shadowOf(looper).idle();
        assertSame(binder, holder.service.asBinder());
        assertTrue(waited.getTask().isSuccessful());

        // A disconnect clears the service, marks the holder unbound and unlinks the death
        // recipient, but leaves the connection registered: no unbind has happened yet.
        holder.connection.onServiceDisconnected(name);
        shadowOf(looper).idle();
        assertNull(holder.service);
        assertFalse(holder.bound);
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        ServiceConnectionImpl connection = (ServiceConnectionImpl) holder.connection;
        connection.onServiceConnected(name, binder);
        shadowOf(looper).idle();
        // The release unbinds the same connection object and clears both the service and the
        // connection.
        new ReleaseTask(holder, 0).run();
        assertEquals(List.of(connection), shadowOf(app).getUnboundServiceConnections());
        assertNull(holder.service);
        assertNull(holder.connection);
        // A second release finds no connection, so the unbound list still holds the one entry.
        new ReleaseTask(holder, 0).run();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        TaskCompletionSource<Void> pending = new TaskCompletionSource<>();
        holder.pendingTasks.add(new BindingTask(pending) {
            @Override
            public void execute() {
            }
        });
        // Binder death fails every pending task with a RemoteException whose message starts with
        // the holder's name, here "keys", and then empties the queue.
        holder.deathRecipient.binderDied();
        assertTrue(pending.getTask().getException() instanceof RemoteException);
        assertEquals("keys : Binder has died.", pending.getTask().getException().getMessage());
        assertTrue(holder.pendingTasks.isEmpty());
        assertEquals(List.of("link", "unlink", "link", "disconnected", "disconnected", "callback", "disconnected"), calls);
    }
}
