package app.account;

import android.os.IInterface;

/** Stand-in for Play services' work-account service interface, as its clients hold it. */
public interface WorkAccountApi extends IInterface {
}
