/*
 * Routes many unrelated callbacks through one class: each instance carries a kind tag and a single
 * payload object, and every method casts that payload to the type it needs. The constructors fix
 * both fields, so callers must invoke only the methods that match the payload they stored. Calling
 * any other method fails with a ClassCastException, or with a NullPointerException when the
 * payload is null. Instances holding a HashMap act as a token-state cache whose methods share the
 * instance lock, a ByteBuffer payload gives big-endian reads, and then() is the only method that
 * branches on kind.
 */
package app.core;

import support.UnexpectedValues;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ConnectionProgressReportCallbacks;
import com.google.android.gms.common.internal.u;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;

import io.talnetor.editor.androidterm.Term;
import io.talnetor.editor.androidterm.TermService;
import io.talnetor.editor.androidterm.WindowList;
import io.talnetor.editor.node.R;

import sdk.AppContextHolder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import menu.MenuModel;
import menu.MenuUpdateListener;

import events.AccessTokenKey;
import events.CacheConfig;
import com.google.android.gms.common.internal.Preconditions;
import events.InstallerOps;
import events.TokenCacheEntry;

import widget.OnMenuItemSelectedListener;
import auth.RefreshHolder;
import widget.ToolbarCallback;

import future.FutureFailure;
import future.FutureHelper;

import kotlin.jvm.internal.Intrinsics;

import async.AbstractFutureBase;

import style.BucketProvider;
import profile.ProfileCallback;
import items.BucketItem;
import compat.ToolbarMenuListener;
import app.binding.ServiceConnectionImpl;
import session.SessionRecord;
import storage.TokenStorage;
import handles.StorageHandle;
import auth.RecaptchaConfigException;
import auth.TokenRefresher;
import errors.RefreshTokenException;
import logging.TokenLogger;
import legacy.ContentInfoBase;
import compat.UriEntry;
import connection.ConnectionStatus;
import remote.ServiceClient;
import remote.ServiceProxy;

public class CallbackHolder implements MenuUpdateListener, OnMenuItemSelectedListener, BucketProvider, ProfileCallback, ConnectionProgressReportCallbacks, RemoteCall, com.google.android.gms.common.internal.c_2, OnFailureListener, Continuation {
    /**
     * Read only by then(), where 22 selects the URI branch and every other value selects the
     * reCAPTCHA branch.
     */
    public final int kind;
    /**
     * Not final: each method reinterprets it, so its runtime type decides which methods are
     * usable.
     */
    public Object payload;

    /**
     * The argument is ignored and the payload stays null, so every payload-reading method on this
     * instance throws.
     */
    public CallbackHolder(UnexpectedValues methods) {
        this.kind = 15;
    }

    @Override
    public final void onReportServiceBinding(ConnectionStatus status) {
        // Status code 0 counts as success; anything else goes to the failure listener only when
        // zzc returns a holder.
        boolean succeeded = status.statusCode == 0;
        BaseGmsClient client = (BaseGmsClient) this.payload;
        if (succeeded) {
            client.getRemoteService(null, client.getScopes());
        } else if (BaseGmsClient.zzc(client) != null) {
            ((OnConnectionFailedListener) ((CallbackHolder) BaseGmsClient.zzc(client)).payload).onConnectionFailed(status);
        }
    }

    @Override
    public final void accept(Object clientObject, Object completionSource) {
        // The payload must be the request object set at construction; the task completes with null
        // once the service call returns, without reading a reply.
        u request = (u) this.payload;
        BaseGmsClient client = (ServiceClient) clientObject;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
        zaa service = (ServiceProxy) client.getService();
        Parcel parcel = service.zaa();
        zac.zac(parcel, request);
        service.zad(1, parcel);
        taskCompletionSource.setResult(null);
    }

    /**
     * Synchronized like the other map methods so reads and inserts share this instance's lock; an
     * unknown key returns null.
     */
    public final synchronized TokenCacheEntry getState(AccessTokenKey accessTokenAppIdPair) {
        Intrinsics.checkNotNullParameter(accessTokenAppIdPair, "accessTokenAppIdPair");
        return (TokenCacheEntry) ((HashMap) this.payload).get(accessTokenAppIdPair);
    }

    /**
     * Sums each entry's count; an empty map yields 0.
     */
    public final synchronized int countTokens() {
        int i = 0;
        for (TokenCacheEntry entry : (Collection<TokenCacheEntry>) ((HashMap) this.payload).values()) {
            i += entry.count();
        }
        return i;
    }

    /**
     * Lookup-or-create: a miss opens token storage, and a null storage handle returns null without
     * caching anything, so the next call retries.
     */
    public final synchronized TokenCacheEntry getOrCreateState(AccessTokenKey key) {
        TokenCacheEntry entry = (TokenCacheEntry) ((HashMap) this.payload).get(key);
        if (entry == null) {
            Context context = AppContextHolder.getAppContext();
            StorageHandle handle = TokenStorage.open(context);
            if (handle != null) {
                entry = new TokenCacheEntry(handle, CacheConfig.DEFAULT.resolve(context));
            }
        }
        if (entry == null) {
            return null;
        }
        ((HashMap) this.payload).put(key, entry);
        return entry;
    }

    @Override
    public final void logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Returns true only when the toolbar's listener sees the hide-terminals item, which finishes
     * the activity.
     */
    @Override
    public final boolean onMenuItemSelected(MenuModel menuModel, MenuItem menuItem) {
        int i;
        OnMenuItemSelectedListener listener = ((ActionMenuView) this.payload).onMenuItemClickListener;
        boolean handled = false;
        if (listener != null) {
            CallbackHolder holder = (CallbackHolder) listener;
            // Any registered menu provider reaches the failing call, so handling continues only
            // while the provider list is empty.
            Iterator iterator = ((Toolbar) holder.payload).menuHostHelper.menuProviders.iterator();
            if (iterator.hasNext()) {
                // always throws
                UnexpectedValues.fail(iterator.next());
                throw null;
            }
            ToolbarCallback callback = ((Toolbar) holder.payload).onMenuItemClickListener;
            if (callback != null) {
                Activity activity = (WindowList) ((ToolbarMenuListener) callback).target;
                // A null target throws NullPointerException.
                Objects.requireNonNull(activity);
                if (menuItem.getItemId() == R.id.menu_hide_terminals) {
                    activity.finish();
                    // i is the handled flag: 1 when the item was consumed, 0 otherwise.
                    i = 1;
                } else {
                    i = 0;
                }
            } else {
                i = 0;
            }
            if (i != 0) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public final void onResult(int i, Object obj) {
        // Diagnostics are notified before the receiver's result code is set.
        InstallerOps.diagnostics.onResult(i, obj);
        ((ProfileInstallReceiver) this.payload).setResultCode(i);
    }

    /**
     * The returned set is the map's live key view, so later inserts show through it.
     */
    public final synchronized Set getStateKeys() {
        Set keySet = ((HashMap) this.payload).keySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "stateMap.keys");
        return keySet;
    }

    /**
     * Builds a session from the Term activity held as the connection's context, copying its
     * settings, exit message and session option.
     */
    public final SessionRecord createTermSession(String uid, String homeDir, String initialCommand, TermService termService) {
        try {
            Term term = (Term) ((ServiceConnectionImpl) this.payload).context;
            SessionRecord termSession = new SessionRecord(uid, term.settings, homeDir, initialCommand, termService);
            termSession.processExitMessage = term.getString(R.string.process_exit_message);
            termSession.option = term.sessionOption;
            return termSession;
        } catch (IOException e) {
            // Callers must handle a null session.
            Toast.makeText((Term) ((ServiceConnectionImpl) this.payload).context, "Failed to create session.", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    public final long readUnsignedInt() {
        // Reads four bytes in the buffer's order and masks to 32 bits, so a stored -1 becomes
        // 4294967295 instead of staying negative.
        return ((ByteBuffer) this.payload).getInt() & 4294967295L;
    }

    /**
     * The compare-and-set from null means only the first completion wins; if a value is already
     * present the exception is dropped and completion is not rerun.
     */
    public final void setException(Exception exc) {
        AbstractFutureBase target = (AbstractFutureBase) this.payload;
        Objects.requireNonNull(target);
        if (FutureHelper.atomics.compareAndSetValue(target, null, new FutureFailure(exc))) {
            FutureHelper.complete(target);
        }
    }

    /**
     * Advances the position without reading; a target past the limit or below zero makes
     * Buffer.position throw IllegalArgumentException.
     */
    public final void skipBytes(int i) {
        ((Buffer) this.payload).position(((ByteBuffer) this.payload).position() + i);
    }

    @Override
    public final void dispatchMenuUpdate(MenuModel menuModel) {
        // Forwards to the menu view's builder callback when one is set, otherwise does nothing.
        MenuUpdateListener callback = ((ActionMenuView) this.payload).menuBuilderCallback;
        if (callback != null) {
            callback.dispatchMenuUpdate(menuModel);
        }
    }

    @Override
    public final int getBucket(Object obj) {
        // The bucket and enabled lookups read fields directly and require BucketItem arguments.
        return ((BucketItem) obj).bucket;
    }

    @Override
    public final boolean isEnabled(Object obj) {
        return ((BucketItem) obj).enabled;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Only refresh-token failures schedule a retry; any other exception is ignored.
        if (exc instanceof RefreshTokenException) {
            TokenLogger logger = TokenRefresher.logger;
            logger.log("Failure to refresh token; scheduling refresh after failure");
            TokenRefresher refresher = (TokenRefresher) ((RefreshHolder) this.payload).refresher;
            // Trace: 30 becomes 60, 480 becomes 960, 960 stays 960, and 45 falls back to 30.
            int i = (int) refresher.delaySeconds;
            long delay;
            // Known steps double; 960 stays, any other value restarts at 30.
            if (i == 30 || i == 60 || i == 120 || i == 240 || i == 480) {
                delay = 2 * refresher.delaySeconds;
            } else {
                delay = i != 960 ? 30 : 960;
            }
            refresher.delaySeconds = delay;
            // Seconds become milliseconds from now, so a 60-second delay sets the next refresh
            // 60000 ms ahead.
            refresher.nextRefreshMillis = (System.currentTimeMillis() + (refresher.delaySeconds * 1000));
            logger.log("Scheduling refresh for " + refresher.nextRefreshMillis);
            // The handler gets the same delay that was logged, so the logged time and the posted
            // task agree.
            refresher.handler.postDelayed(refresher.refreshTask, refresher.delaySeconds * 1000);
        }
    }

    @Override
    public final Object then(Task task) {
        switch (this.kind) {
            case 22:
                Uri uri = (Uri) this.payload;
                Uri.Builder buildUpon = uri.buildUpon();
                // A successful token always reaches the failing call, so only the failure path
                // returns, with a URI equal to the payload and no added parameters.
                if (task.isSuccessful()) {
                    // always throws
                    UnexpectedValues.fail(task.getResult());
                    throw null;
                } else {
                    Log.e("RecaptchaActivity", "Unexpected error getting App Check token: " + task.getException().getMessage());
                    return buildUpon.build();
                }
            default:
                if (task.isSuccessful()) {
                    // Runs the stored action on the resolved client and returns that task for
                    // chaining.
                    return ((RecaptchaTasksClient) task.getResult()).executeTask((RecaptchaAction) this.payload);
                }
                Exception exception = task.getException();
                Preconditions.checkNotNull(exception);
                // Configuration errors are logged and replaced by a task completed with an empty
                // string; every other failure is passed on as a failed task.
                if (!(exception instanceof RecaptchaConfigException)) {
                    return Tasks.forException(exception);
                }
                if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                    Log.i("RecaptchaHandler", "Ignoring error related to fetching recaptcha config - " + exception.getMessage());
                }
                return Tasks.forResult("");
        }
    }

    /**
     * Wraps an activity-result source under kind 5.
     */
    public CallbackHolder(androidx.activity.result.i_2 resultSource) {
        this.kind = 5;
        this.payload = resultSource;
    }

    /**
     * Kind 23 routes then() to the reCAPTCHA branch with this action as payload.
     */
    public CallbackHolder(RecaptchaAction recaptchaAction) {
        this.kind = 23;
        this.payload = recaptchaAction;
    }

    /**
     * General form: the caller must pair the kind with a payload of the type the intended methods
     * cast to.
     */
    public CallbackHolder(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    /**
     * The tag is ignored; the fresh empty map backs the synchronized token-state methods.
     */
    public CallbackHolder(StateMapTag tag) {
        this.kind = 16;
        this.payload = new HashMap();
    }

    public CallbackHolder(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 9;
        // From API 25 a UriEntry is used; older versions get a ContentInfoBase.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.payload = new UriEntry(uri, clipDescription, uri2);
        } else {
            this.payload = new ContentInfoBase(uri, clipDescription, uri2, 6);
        }
    }

    /**
     * Setting the order changes the caller's buffer itself, so every later read through it is
     * big-endian.
     */
    public CallbackHolder(ByteBuffer byteBuffer) {
        this.kind = 11;
        this.payload = byteBuffer;
        ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
        byteBuffer.order(byteOrder);
    }
}
