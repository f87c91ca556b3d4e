package com.google.android.gms.common.internal;

/** Stand-in for a Play services client callback type that CallbackHolder carries; the code calls none of its members. */
public interface c_2 {
}
