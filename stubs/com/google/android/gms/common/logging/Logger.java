package com.google.android.gms.common.logging;

import android.util.Log;

/** Stand-in for Play services' logger: debug lines under one tag. */
public final class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
