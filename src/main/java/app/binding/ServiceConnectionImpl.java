/*
 * One ServiceConnection serves three callers, chosen by mode. In mode 0 it only logs and posts a
 * ConnectTask or ReleaseTask to the BindingHolder's handler. In mode 1 it takes the TermService
 * from a TermBinder into the Term activity, opens any intent queued on the service, and attaches a
 * session adapter. Any other mode attaches WindowList's adapter to the service's session list. The
 * two activity modes do their work directly in the callback.
 */
package app.binding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Objects;

import app.core.CallbackHolder;
import app.terminal.SessionItemListener;
import app.session.SessionList;
import app.terminal.AdapterListener;
import app.terminal.SessionCallback;
import app.terminal.TermBinder;

import io.talnetor.editor.androidterm.Term;
import io.talnetor.editor.androidterm.TermService;
import io.talnetor.editor.androidterm.TermViewFlipper;
import io.talnetor.editor.androidterm.WindowList;

public final class ServiceConnectionImpl implements ServiceConnection {

    /**
     * Holds a BindingHolder in mode 0, a Term in mode 1 and a WindowList otherwise, and each
     * branch casts it to that type.
     */
    public final Object context;
    public final int mode;

    public ServiceConnectionImpl(final BindingHolder context) {
        this.mode = 0;
        this.context = context;
    }

    public ServiceConnectionImpl(final Activity context, final int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        switch (this.mode) {
            case 0:
                final BindingHolder holder1 = (BindingHolder) this.context;
                final Object[] arr1 = {
                        name
                };
                holder1.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", arr1);
                // Connection work is posted to the holder's handler, not done here, so it runs on
                // that handler's thread after anything already queued.
                holder1.getHandler().post(new ConnectTask(ServiceConnectionImpl.this, binder));
                break;
            case 1:
                final Term term = (Term) this.context;
                Log.i("acme::Term", "Bound to TermService");
                TermBinder binder1 = (TermBinder) binder;
                // A null binder throws before any field is read.
                Objects.requireNonNull(binder1);
                Log.i("TermService", "Activity binding to service");
                TermService service = binder1.service;
                term.termService = service;
                service.sessionFactory = new CallbackHolder(this, 25);
                // An intent stored on the service before the activity bound is opened now and then
                // cleared, so it is handled only once.
                Intent pendingIntent = service.pendingIntent;
                if (pendingIntent != null) {
                    service.openSession(pendingIntent);
                    service.pendingIntent = null;
                }
                term.populateSessions();
                // Adapter wiring needs both the main view and a session list. Without them, only
                // termService is set and sessions are populated.
                if (term.mainView != null) {
                    SessionList localSessionList2 = term.sessionList;
                    if (localSessionList2 != null) {
                        // The adapter is built on the first connect and reused after that, pointed
                        // at the new session list.
                        if (term.sessionAdapter == null) {
                            term.sessionAdapter = new SessionCallback(localSessionList2,
                                    term.getApplicationContext());
                            term.sessionAdapter.listener = new AdapterListener(term, 1);
                        } else {
                            term.sessionAdapter.setSessionList(localSessionList2);
                        }
                        TermViewFlipper flipper = term.viewFlipper;
                        flipper.listeners.add(term.sessionAdapter);
                        term.refreshViews();
                    }
                }
                break;
            default:
                final WindowList windowList = (WindowList) this.context;
                TermBinder termBinder = (TermBinder) binder;
                Objects.requireNonNull(termBinder);
                Log.i("TermService", "Activity binding to service");
                SessionList newList = termBinder.service.sessionList;
                windowList.sessionList = newList;
                SessionCallback session = windowList.currentSession;
                if (session == null) {
                    session = new SessionCallback(newList, windowList.getApplicationContext());
                    windowList.terminalList.setAdapter(session);
                    windowList.currentSession = session;
                    session.itemListener = new SessionItemListener(windowList, 20);
                } else {
                    session.setSessionList(newList);
                }
                // The adapter registers with both callback lists of the session list and is
                // refreshed after each registration.
                windowList.sessionList.callbacks.add(session);
                session.refresh();
                windowList.sessionList.updateCallbacks.add(session);
                session.refresh();
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {

        switch (this.mode) {
            case 0:
                final BindingHolder holder1 = (BindingHolder) this.context;
                final Object[] arr1 = {
                        name
                };
                holder1.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", arr1);
                // Kind 1 makes ReleaseTask unlink the death recipient and clear service and bound,
                // without calling unbindService.
                holder1.getHandler().post(new ReleaseTask(ServiceConnectionImpl.this, 1));
                break;
            case 1:
                ((Term) this.context).termService = null;
                break;
            default:
                // Nothing is released for WindowList, and a null context throws here.
                Objects.requireNonNull((WindowList) this.context);
                break;
        }
    }
}
