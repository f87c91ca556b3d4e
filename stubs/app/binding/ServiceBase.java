package app.binding;

import android.os.Binder;

/** Stand-in for Play services' service-side binder base. */
public abstract class ServiceBase extends Binder {
}
