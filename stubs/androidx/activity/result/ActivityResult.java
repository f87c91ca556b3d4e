package androidx.activity.result;

import android.content.Intent;

/** Stand-in for androidx's activity result: the result code and the data intent that came back. */
public final class ActivityResult {
    public final Intent data;
    public final int resultCode;

    public ActivityResult(Intent data, int resultCode) {
        this.data = data;
        this.resultCode = resultCode;
    }
}
