package app.account;

import android.os.IBinder;

import com.google.android.gms.internal.auth.zza;

/**
 * RPC proxy for the IWorkAccountService binder interface.
 */
public final class WorkAccountServiceProxy extends zza implements WorkAccountApi {
  public WorkAccountServiceProxy(IBinder binder) {
    // This descriptor is written into each transaction and must match the remote service's
    // interface token exactly.
    super(binder, "com.google.android.gms.auth.account.IWorkAccountService");
  }
}
