package com.google.android.gms.common.internal;

import connection.ConnectionStatus;

/** Stand-in for a Play services client callback: told the result of connecting to the remote service. */
public interface ConnectionProgressReportCallbacks {
    void onReportServiceBinding(ConnectionStatus status);
}
