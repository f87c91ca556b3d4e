package remote;

import android.os.IBinder;

import com.google.android.gms.internal.base.zaa;

/** Stand-in for the Play services proxy of the remote service a client holds. */
public class ServiceProxy extends zaa {
    public ServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
