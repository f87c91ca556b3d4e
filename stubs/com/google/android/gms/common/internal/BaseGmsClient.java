package com.google.android.gms.common.internal;

import android.os.IInterface;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Play services' base client: its scopes, its connected service and who hears a failed connection. */
public abstract class BaseGmsClient {
    public final Set<Object> scopes = new HashSet<>();
    public Object connectionFailedListener;
    public IInterface service;
    public Set<Object> requestedScopes;

    public Set<Object> getScopes() {
        return scopes;
    }

    /** Asks for the remote service with the given scopes (the account accessor is unused here). */
    public void getRemoteService(Object accountAccessor, Set<Object> scopes) {
        requestedScopes = scopes;
    }

    public IInterface getService() {
        return service;
    }

    public static Object zzc(BaseGmsClient client) {
        return client.connectionFailedListener;
    }
}
