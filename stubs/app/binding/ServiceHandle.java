package app.binding;

import android.os.IInterface;

/** Stand-in for Play services' service interface, as the service side offers it. */
public interface ServiceHandle extends IInterface {
}
