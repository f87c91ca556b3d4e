package androidx.preference;

import android.content.Context;

/** Stand-in for androidx's PreferenceScreen: the root group that a settings screen shows. */
public class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context) {
        super(context);
    }
}
