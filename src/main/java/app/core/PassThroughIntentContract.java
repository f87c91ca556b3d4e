/*
 * Activity-result contract that launches the caller's Intent as given and wraps the returned
 * intent and code.
 */
package app.core;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import contracts.ResultContract;

public final class PassThroughIntentContract extends ResultContract {
    @Override
    public final Intent createIntent(androidx.activity.ComponentActivity context, Object obj) {
        Intent input = (Intent) obj;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The input Intent is returned as-is.
        return input;
    }

    @Override
    public final Object toActivityResult(Intent intent, int i) {
        return new androidx.activity.result.ActivityResult(intent, i);
    }
}
