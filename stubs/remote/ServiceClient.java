package remote;

import com.google.android.gms.common.internal.BaseGmsClient;

/** Stand-in for the Play services client that a remote call runs on. */
public class ServiceClient extends BaseGmsClient {
}
