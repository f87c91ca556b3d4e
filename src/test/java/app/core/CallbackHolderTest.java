/*
 * Exercises CallbackHolder, a single class that wraps many kinds of target, whatever constructor
 * it is built with, and checks each role separately. The roles covered are a token state map, an
 * unsigned-int reader, refresh back-off, first-failure futures, task continuations, connection
 * results, a remote call, a profile broadcast result, and bucket and menu updates. Each test
 * builds only the objects its role needs and asserts on the observable result.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import androidx.appcompat.widget.ActionMenuView;
import androidx.profileinstaller.ProfileInstallReceiver;
import async.AbstractFutureBase;
import auth.RecaptchaConfigException;
import auth.TokenRefresher;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.u;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import connection.ConnectionStatus;
import errors.RefreshTokenException;
import events.AccessTokenKey;
import events.TokenCacheEntry;
import future.FutureFailure;
import items.BucketItem;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import menu.MenuModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import remote.ServiceClient;
import remote.ServiceProxy;
import sdk.AppContextHolder;
import auth.RefreshHolder;

@RunWith(RobolectricTestRunner.class)
public class CallbackHolderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stateMapCreatesEntriesOnlyWhenStorageOpens() {
        CallbackHolder states = new CallbackHolder(new StateMapTag());
        AccessTokenKey a = new AccessTokenKey("token", "app");
        AccessTokenKey b = new AccessTokenKey("token", "other");
        // With no application context the map has no storage, so lookup returns null and creates
        // nothing; once the context is set the same key yields one shared entry.
        AppContextHolder.appContext = null;
        assertNull(states.getOrCreateState(a));
        assertTrue(states.getStateKeys().isEmpty());
        AppContextHolder.appContext = app;
        TokenCacheEntry first = states.getOrCreateState(a);
        assertSame(first, states.getOrCreateState(a));
        assertSame(first, states.getState(a));
        first.events.add("open");
        first.events.add("close");
        states.getOrCreateState(b).events.add("open");
        // The count totals events across all entries: two on the first key and one on the second
        // give 3.
        assertEquals(3, states.countTokens());
        assertEquals(Set.of(a, b), states.getStateKeys());
    }

    @Test
    public void readsUnsignedBigEndianIntsAndSkips() {
        // The buffer is set to little-endian, yet 0,0,0,1 must read as 1, so the reader takes
        // bytes big-endian whatever the buffer's order; read little-endian they would give
        // 16777216.
        CallbackHolder reader = new CallbackHolder(ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 9, 9, -1, -1, -1, -1}).order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(1, reader.readUnsignedInt());
        // Skipping the two 9 bytes leaves four 0xff bytes, which read unsigned as 4294967295
        // instead of -1.
        reader.skipBytes(2);
        assertEquals(4294967295L, reader.readUnsignedInt());
    }

    @Test
    public void refreshFailuresBackOffAndSchedule() {
        Handler handler = new Handler(Looper.getMainLooper());
        int[] refreshes = {0};
        Runnable refresh = () -> refreshes[0]++;
        TokenRefresher refresher = new TokenRefresher(handler, refresh);
        CallbackHolder holder = new CallbackHolder(new RefreshHolder(refresher), 0);
        // A failure that is not a refresh-token error leaves the delay at 0 and schedules no
        // refresh.
        holder.onFailure(new IllegalStateException("offline"));
        assertEquals(0, refresher.delaySeconds);
        assertFalse(handler.hasCallbacks(refresh));
        // Each refresh-token failure doubles the delay from 30 seconds up to a cap of 960, which
        // the last two steps show by repeating 960.
        for (long expected : new long[] {30, 60, 120, 240, 480, 960, 960}) {
            holder.onFailure(new RefreshTokenException("expired"));
            assertEquals(expected, refresher.delaySeconds);
        }
        handler.removeCallbacks(refresh);
        // A delay of 45 gives 30 on the next failure instead of a doubling, and the refresh is
        // then posted 30 seconds out.
        refresher.delaySeconds = 45;
        holder.onFailure(new RefreshTokenException("expired"));
        assertEquals(30, refresher.delaySeconds);
        // After 29 seconds the refresh has not run; one more second runs it exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, refreshes[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void firstFailureWins() {
        AbstractFutureBase future = new AbstractFutureBase();
        int[] runs = {0};
        future.listeners.add(() -> runs[0]++);
        CallbackHolder holder = new CallbackHolder(future, 0);
        Exception first = new Exception("first");
        // Only the first exception is stored, and the listeners run once even though setException
        // is called twice.
        holder.setException(first);
        holder.setException(new Exception("second"));
        assertSame(first, ((FutureFailure) future.value).exception);
        assertEquals(1, runs[0]);
    }

    @Test
    public void continuations() throws Exception {
        Uri uri = Uri.parse("https://auth.example.test/recaptcha?apiKey=k");
        // The continuation returns its Uri even when the incoming task failed.
        assertEquals(uri, new CallbackHolder(uri, 22).then(Tasks.forException(new Exception("no token"))));
        CallbackHolder verify = new CallbackHolder(new RecaptchaAction("signUpPassword"));
        RecaptchaTasksClient client = action -> Tasks.forResult("token for " + action.action);
        // A successful client is asked for a token for the wrapped action, and that task becomes
        // the result.
        assertEquals("token for signUpPassword", ((Task) verify.then(Tasks.forResult(client))).getResult());
        // A configuration failure turns into a successful result, while any other failure is
        // passed on as the same exception object.
        assertEquals("", ((Task) verify.then(Tasks.forException(new RecaptchaConfigException("no config")))).getResult());
        Exception other = new Exception("network");
        assertSame(other, ((Task) verify.then(Tasks.forException(other))).getException());
    }

    @Test
    public void connectionResultRequestsTheServiceOrReportsTheFailure() {
        ServiceClient client = new ServiceClient();
        CallbackHolder callbacks = new CallbackHolder(client, 0);
        // A failed status before any failure listener is set is dropped without error, and a
        // success status then requests the client's scopes.
        callbacks.onReportServiceBinding(new ConnectionStatus(7));
        callbacks.onReportServiceBinding(new ConnectionStatus(0));
        assertSame(client.scopes, client.requestedScopes);
        client.requestedScopes = null;
        List<ConnectionStatus> failures = new ArrayList<>();
        client.connectionFailedListener = new CallbackHolder((OnConnectionFailedListener) failures::add, 0);
        ConnectionStatus failed = new ConnectionStatus(7);
        // With a listener set, the failed status reaches it unchanged and no scopes are requested.
        callbacks.onReportServiceBinding(failed);
        assertNull(client.requestedScopes);
        assertEquals(List.of(failed), failures);
    }

    @Test
    public void remoteCallWritesTheRequestThenCompletes() {
        int[] seen = new int[3];
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The remote binder checks the token and records the code and the two ints that
                // follow it.
                data.enforceInterface("remote.Service");
                seen[0] = code;
                seen[1] = data.readInt();
                seen[2] = data.readInt();
                return true;
            }
        };
        ServiceClient client = new ServiceClient();
        client.service = new ServiceProxy(remote, "remote.Service");
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new CallbackHolder(new u(42), 0).accept(client, source);
        // The call is expected to send transaction code 1 with the ints 1 and 42, and to complete
        // the source afterwards.
        assertArrayEquals(new int[] {1, 1, 42}, seen);
        assertTrue(source.getTask().isSuccessful());
    }

    @Test
    public void profileResultBecomesTheBroadcastResultCode() {
        app.registerReceiver(new ProfileInstallReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result passed to onResult becomes the broadcast's result code, which an
                // ordered broadcast carries on to its final receiver.
                new CallbackHolder(this, 0).onResult(3, null);
            }
        }, new IntentFilter("profile.INSTALL"), Context.RECEIVER_NOT_EXPORTED);
        int[] code = {-1};
        app.sendOrderedBroadcast(new Intent("profile.INSTALL"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = getResultCode();
            }
        }, null, 0, null, null);
        // Ordered broadcasts are delivered on the main looper, so it must be idled before the
        // result code can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, code[0]);
    }

    @Test
    public void bucketsAndMenuUpdates() {
        CallbackHolder buckets = new CallbackHolder(null, 0);
        // An item created with bucket 2 and enabled reports bucket 2 and is enabled.
        assertEquals(2, buckets.getBucket(new BucketItem(2, true)));
        assertTrue(buckets.isEnabled(new BucketItem(2, true)));
        ActionMenuView view = new ActionMenuView(app);
        // This mode change happens before the callback is set and so is not recorded; only the
        // second one reaches the list.
        view.menu.changeMenuMode();
        List<MenuModel> updates = new ArrayList<>();
        view.menuBuilderCallback = updates::add;
        view.menu.changeMenuMode();
        assertEquals(List.of(view.menu), updates);
    }
}
