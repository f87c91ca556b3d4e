package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for androidx's CheckBoxPreference: an on/off setting that a click toggles. */
public class CheckBoxPreference extends Preference {
    public CheckBoxPreference(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return manager.getSharedPreferences().getBoolean(key, Boolean.parseBoolean(defaultValue));
    }

    @Override
    protected void put(SharedPreferences.Editor editor, String value) {
        editor.putBoolean(key, Boolean.parseBoolean(value));
    }

    @Override
    protected CharSequence summaryText() {
        // Real androidx shows a checkbox widget; here the state is a symbol placed before the
        // summary.
        return (isChecked() ? "\u2611 " : "\u2610 ") + (summary == null ? "" : summary);
    }

    @Override
    protected void onClick() {
        persist(String.valueOf(!isChecked()));
        changed();
    }
}
