package app.binding;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/** Keeps one binding to a remote service: its connection, the service once connected, and the tasks that wait for it. */
public class BindingHolder {
    public final Logger logger;
    public final String serviceTag;
    public final Context appContext;
    public final Function<IBinder, IInterface> asInterface;
    public final AtomicReference<Object> callbackRef = new AtomicReference<>();
    public final ArrayList<BindingTask> pendingTasks = new ArrayList<>();
    public final IBinder.DeathRecipient deathRecipient = new BinderDeathHandler(this);
    public IInterface service;
    public ServiceConnection connection;
    public boolean bound;
    public Runnable disconnectListener;
    private Handler handler;

    public BindingHolder(Context appContext, String serviceTag, Function<IBinder, IInterface> asInterface) {
        this.appContext = appContext;
        this.serviceTag = serviceTag;
        this.asInterface = asInterface;
        this.logger = new Logger(serviceTag);
    }

    /** The handler of the holder's own thread, where connect and release steps run in order. */
    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(serviceTag);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Reports that the service is gone to the disconnect listener, if one is set. */
    public void onDisconnected() {
        logger.debug("%s : Service disconnected.", serviceTag);
        Runnable listener = disconnectListener;
        if (listener != null) {
            listener.run();
        }
    }

    public static final class Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String format, Object... args) {
            Log.d(tag, String.format(format, args));
        }
    }
}
