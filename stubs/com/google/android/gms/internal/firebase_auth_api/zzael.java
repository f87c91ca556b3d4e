package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for Firebase Auth's client version holder. */
public final class zzael {
    private static final zzael INSTANCE = new zzael();

    public static zzael zza() {
        return INSTANCE;
    }

    /** The client version sent with sign-in requests. */
    public String zzb() {
        return "Android/Fallback/FirebaseCore-Android";
    }
}
