package com.google.android.gms.common.api.internal;

/** Stand-in for Play services' remote call: runs on a connected client and completes a task. */
public interface RemoteCall {
    void accept(Object client, Object source);
}
