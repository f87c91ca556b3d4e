package com.google.android.gms.common.api.internal;

import connection.ConnectionStatus;

/** Stand-in for Play services' listener of a failed connection. */
public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionStatus status);
}
