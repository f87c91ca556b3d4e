package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** Stand-in for Firebase Auth's status-to-exception mapping. */
public final class zzadz {
    private zzadz() {
    }

    public static Exception zza(Status status) {
        return new ApiException(status);
    }
}
