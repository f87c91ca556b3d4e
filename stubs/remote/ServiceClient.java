package remote;

import com.google.android.gms.common.internal.f_2;

/** Stand-in for the Play services client that a remote call runs on. */
public class ServiceClient extends f_2 {
}
