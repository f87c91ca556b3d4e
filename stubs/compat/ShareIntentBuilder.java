package compat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for androidx core's ShareCompat.IntentBuilder: a send intent for one stream, offered through a chooser. */
public final class ShareIntentBuilder {
    public final Intent intent = new Intent(Intent.ACTION_SEND);

    public ShareIntentBuilder(Context context, int kind) {
    }

    public ShareIntentBuilder setStream(Uri stream) {
        intent.putExtra(Intent.EXTRA_STREAM, stream);
        return this;
    }

    public Intent createChooserIntent() {
        return Intent.createChooser(intent, null);
    }
}
