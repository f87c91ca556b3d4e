package z2;

import android.util.Log;

/** Stand-in for Play services' logger: debug lines under one tag. */
public final class a_2 {
    public final String tag;

    public a_2(String tag) {
        this.tag = tag;
    }

    public void debug(String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
