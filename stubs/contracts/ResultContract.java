package contracts;

import android.content.Intent;

/** Stand-in for androidx's activity result contract: the intent to launch for an input, and the result made of what came back. */
public abstract class ResultContract {
    public abstract Intent createIntent(androidx.activity.ComponentActivity context, Object input);

    public abstract Object toActivityResult(Intent intent, int resultCode);
}
